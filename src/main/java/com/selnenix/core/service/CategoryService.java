/*
 * Client for a remote category resource with plain CRUD plus lookups by branch or menu. Full lists
 * arrive as arrays wrapped in fixed-size lists, DataTables pages are fetched by posting the
 * request, and id-to-name maps use exchange with a full generic type. Every method makes one
 * blocking call through the RestTemplate, which must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Category;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class CategoryService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    public Category findById(Integer id) {
        final String restURL = "https://api.menuplatform.example/rest/category/" + id;
        return (restTemplate.getForObject(restURL, Category.class));    
    }

    /**
     * Uses a separate ignore-status URL, so it can return a category that findById would not; the
     * filtering itself happens on the server.
     */
    public Category findByIdIgnoreStatus(Integer id) {
        final String restURL = "https://api.menuplatform.example/rest/category/ignore-status/" + id;
        return (restTemplate.getForObject(restURL, Category.class));       
    }
    
    public Category insert(Category category) {
        final String restURL = "https://api.menuplatform.example/rest/category";
        return (restTemplate.postForObject(restURL, category, Category.class));    
    }

    public Category update(Category category) {
        final String restURL = "https://api.menuplatform.example/rest/category/update";
        return (restTemplate.postForObject(restURL, category, Category.class));   
    }

    public boolean delete(Integer categoryId) {
        final String restURL = "https://api.menuplatform.example/rest/category/delete/" + categoryId;
        // Deletion is a GET, and unboxing the Boolean reply throws NullPointerException when the
        // body is empty.
        return (restTemplate.getForObject(restURL, Boolean.class));
    }

    public Collection<Category> findCategoriesByBranchId(Integer branchId) {
        final String restURL = "https://api.menuplatform.example/rest/category/find-categories-by-branch-id/branch/" + branchId;
        // Returns the whole set without paging; Arrays.asList gives a fixed-size list, and a null
        // body throws NullPointerException.
        return Arrays.asList(restTemplate.getForObject(restURL, com.selnenix.core.model.Category[].class));
    }
    
    /**
     * This overload posts the DataTablesRequest to a different URL and returns a single page
     * instead of the full list.
     */
    public DataTablesResponse<Category> findCategoriesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
        final String restURL = "https://api.menuplatform.example/rest/category/categories/branch/" + branchId;
        return (restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class));
    }

    public DataTablesResponse<Category> findCategoriesByMenuId(Integer menuId, DataTablesRequest dataTablesRequest) {
        final String restURL = "https://api.menuplatform.example/rest/category/categories/menu/" + menuId;
        return (restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class));
    }

    public Map<Integer, String> findCategoryIdNamesByBranchId(Integer branchId) {
        final String restURL = "https://api.menuplatform.example/rest/category/get-category-id-names/branch/" + branchId;
        // The map type is given in full so the JSON keys are read as Integer.
        return restTemplate.exchange(restURL, HttpMethod.GET, null,
                new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
    }

    public Map<Integer, String> findCategoryIdNamesByMenuId(Integer menuId) {
        final String restURL = "https://api.menuplatform.example/rest/category/get-category-id-names/menu/" + menuId;
        // This is the same typed exchange as the branch variant, keyed by menu; getBody() returns
        // null when the reply carries no body.
        return restTemplate.exchange(restURL, HttpMethod.GET, null,
                new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
    }

    public Long countTotalCategoriesByBranchId(Integer branchId) {
        final String restURL = "https://api.menuplatform.example/rest/category/count-categories/branch/" + branchId;
        // The count comes back as a boxed Long, so a caller that unboxes it must handle null.
        return restTemplate.getForObject(restURL, Long.class);
    }
}
