/*
 * Reads and maintains products through a remote REST API: lookups by id, CRUD, paged DataTables
 * listings per branch, menu or category, a per-branch count, and a filtered product query. Most
 * methods build their URL by string concatenation, whereas findProducts builds an encoded query
 * string from only the filters supplied. Every call goes through the injected RestTemplate, which
 * must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Product;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ProductService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public Product findById(Integer id) {
        // The id is appended to the path as text, so a null id yields the segment null.
        String restURL = "https://api.takeaway-platform.example/rest/product/" + id;
        return restTemplate.getForObject(restURL, Product.class);
    }
    
    public Product findProductByProductId(Integer productId) throws Exception {
    	// Uses the versioned products API with the fixed query values
    	// excludeFields=optionoptiongroups, active=1 and archive=0, unlike findById, which sends
    	// none.
    	String restURL = "https://api.takeaway-platform.example/api/v1/products/" + productId + "?excludeFields=optionoptiongroups&active=1&archive=0";
    	return restTemplate.getForObject(restURL, Product.class);
    }
    
    public Product insert(Product product) {
        String restURL = "https://api.takeaway-platform.example/rest/product";
        return restTemplate.postForObject(restURL, product, Product.class);
    }
    
    public Product update(Product product) {
        String restURL = "https://api.takeaway-platform.example/rest/product/update";
        return restTemplate.postForObject(restURL, product, Product.class);
    }
    
    public boolean delete(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/product/delete/" + id;
        // Deletion is requested with a GET; the Boolean reply is unboxed, so an empty body throws
        // NullPointerException.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public DataTablesResponse<Product> findProductsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/product/find-all/branch/"+branchId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public DataTablesResponse<Product> findProductsByMenuId(Integer menuId, DataTablesRequest dataTablesRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/product/find-all/menu/"+menuId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }
    
    public DataTablesResponse<Product> findProductsByCategoryId(Integer categoryId, DataTablesRequest dataTablesRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/product/find-all/category/"+categoryId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

	public Long countTotalProductsByBranchId(Integer branchId) {
		String restURL = "https://api.takeaway-platform.example/rest/product/count-products/branch/" + branchId;
        // The Long is not unboxed, so an empty body reaches the caller as null.
        return restTemplate.getForObject(restURL, Long.class);
	}
	
    public Collection<Product> findProducts(boolean noCache,
    										Integer offset,
    										Integer limit,
    										Integer branchID,
    										Integer menuID,
    										Integer categoryID,
    										String excludeFields,
    										Integer active,
    										Integer archive,
    										String startsWith) throws Exception {
    	
    	StringBuilder restURL = new StringBuilder("https://api.takeaway-platform.example/api/v1/products");
    	
    	// LinkedMultiValueMap keeps insertion order, so parameters appear in the URL in the order
    	// they are added below.
    	MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
    	// noCache is always sent, as true or false, while every other filter is added only when
    	// supplied.
    	params.add("noCache", String.valueOf(noCache));
    	
        if (offset != null) {params.add("offset", String.valueOf(offset));}
        if (limit != null) {params.add("limit", String.valueOf(limit));}
    	if (branchID != null) {params.add("branchID", String.valueOf(branchID));}
    	if (menuID != null) {params.add("menuID", String.valueOf(menuID));}
        if (categoryID != null) {params.add("categoryID", String.valueOf(categoryID));}
        // hasText skips null, empty and whitespace-only excludeFields, whereas startsWith below is
        // sent even when empty.
        if (StringUtils.hasText(excludeFields)) {params.add("excludeFields", excludeFields);}
        if (active != null) {params.add("active", String.valueOf(active));}
        if (archive != null) {params.add("archive", String.valueOf(archive));}
        if (startsWith != null) {params.add("startsWith", String.valueOf(startsWith));}
        
        // Example: noCache=false, offset=0, limit=20 and the rest null give
        // /products?noCache=false&offset=0&limit=20; encode() percent-escapes characters such as a
        // space in startsWith.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params).build().encode();
        
        // The encoded URI is sent as is; a null body makes Arrays.asList throw.
        return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), Product[].class));
    }
}
