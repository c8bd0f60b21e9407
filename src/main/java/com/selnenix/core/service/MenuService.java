/*
 * Reads and writes menus, categories, option groups and options through a remote REST service,
 * with no data kept or cached here. Most lookups wrap an id or URL together with active and
 * archive flags in a request object, POST it, and read the reply into the model type, so the
 * service applies the flags as filters. Writes post the whole model and return the service's copy,
 * and delete uses a GET with the id in the path. Every method goes through the RestTemplate set by
 * setRestTemplate, which must happen before the first call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindCategoryByCategoryUrlDTO;
import com.selnenix.core.dto.FindCategoryByIdDTO;
import com.selnenix.core.dto.FindMenuByBranchIdDTO;
import com.selnenix.core.dto.FindMenuByCategoryIdDTO;
import com.selnenix.core.dto.FindMenuByCategoryUrlDTO;
import com.selnenix.core.dto.FindMenuByIdDTO;
import com.selnenix.core.dto.FindMenuIdNamesByBranchIdDTO;
import com.selnenix.core.dto.FindMenusByBranchIdDTO;
import com.selnenix.core.dto.FindMenusByBranchIdWithLimitDTO;
import com.selnenix.core.dto.FindOptionByIdDTO;
import com.selnenix.core.dto.FindOptionGroupByIdDTO;
import com.selnenix.core.dto.FindParentOptionByOptionGroupIdDTO;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class MenuService {
	/**
	 * Used by every method; it stays null until setRestTemplate is called.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The active and archive flags are Boolean objects, so a caller may pass null and the request
	 * object carries it to the service unchanged.
	 */
	public Menu findMenuById(Integer id, Boolean active, Boolean archive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-by-id";
		FindMenuByIdDTO findMenuByIdDTO = new FindMenuByIdDTO();
		findMenuByIdDTO.setId(id);
		findMenuByIdDTO.setActive(active);
		findMenuByIdDTO.setArchive(archive);
		return restTemplate.postForObject(restURL, findMenuByIdDTO, Menu.class);
	}

	/**
	 * Returns a single menu for the branch via POST, unlike the one-argument overload below, which
	 * returns the branch's menus as a collection via GET.
	 */
	public Menu findMenuByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) throws Exception {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menu-by-branchid";
		FindMenuByBranchIdDTO findMenuByBranchIdDTO = new FindMenuByBranchIdDTO();
		findMenuByBranchIdDTO.setBranchId(branchId);
		findMenuByBranchIdDTO.setMenuActive(menuActive);
		findMenuByBranchIdDTO.setMenuArchive(menuArchive);
		return restTemplate.postForObject(restURL, findMenuByBranchIdDTO, Menu.class);
	}

	/**
	 * Builds a GET on the versioned API with the branch id and fixed filters in the query.
	 * archive=0 and active=1 restrict the reply by those two flags, and excludeFields names the
	 * nested data the service should leave out. For branchId 7 the query begins
	 * "menus?branchID=7".
	 */
	public Collection<Menu> findMenuByBranchId(Integer branchId) throws Exception {
		//get
		String restURL = "https://api.shop-backend.example/"+"api/v1"+ "/menus?branchID="+branchId+
		"&excludeFields=optionoptiongroups,productoptiongroups,allergies,productdaytimes,producttags,ingredients,nutritions&archive=0&active=1";

		// grocery portals load the menus without their products
		if ("RESTAURANT".equals("GROCERYPORTAL")) {
			restURL = "https://api.shop-backend.example/"+"api/v1" + "/menus?branchID="+branchId+ "&excludeFields=products,optionoptiongroups,productoptiongroups&archive=0&active=1";
	    }
		// Arrays.asList wraps the array as a fixed-size list, so callers can replace elements but
		// cannot add or remove them.
		return Arrays.asList(restTemplate.getForObject(restURL, Menu[].class));
	}

	/**
	 * Uses the same request shape as the branch lookup but is keyed by category id.
	 */
	public Menu findMenuByCategoryId(Integer categoryId, Boolean menuActive, Boolean menuArchive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menu-by-categoryid";
		FindMenuByCategoryIdDTO findMenuByCategoryIdDTO = new FindMenuByCategoryIdDTO();
		findMenuByCategoryIdDTO.setCategoryId(categoryId);
		findMenuByCategoryIdDTO.setMenuActive(menuActive);
		findMenuByCategoryIdDTO.setMenuArchive(menuArchive);
		return restTemplate.postForObject(restURL, findMenuByCategoryIdDTO, Menu.class);
	}

	/**
	 * The category URL travels in the request body, not the path, so it needs no URL encoding
	 * here.
	 */
	public Menu findMenuByCategoryUrl(String categoryUrl, Boolean menuActive, Boolean menuArchive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menu-by-categoryurl";
		FindMenuByCategoryUrlDTO findMenuByCategoryUrlDTO = new FindMenuByCategoryUrlDTO();
		findMenuByCategoryUrlDTO.setCategoryUrl(categoryUrl);
		findMenuByCategoryUrlDTO.setMenuActive(menuActive);
		findMenuByCategoryUrlDTO.setMenuArchive(menuArchive);
		return restTemplate.postForObject(restURL, findMenuByCategoryUrlDTO, Menu.class);
	}

	/**
	 * Posts the new menu to the collection endpoint and returns the object the service sends back,
	 * which is where any fields the service assigns appear.
	 */
	public Menu insert(Menu menu) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu";
		return restTemplate.postForObject(restURL, menu, Menu.class);
	}

	/**
	 * Update is a POST to a separate path rather than a PUT, and it returns the service's version
	 * of the menu.
	 */
	public Menu update(Menu menu) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/update";
		return restTemplate.postForObject(restURL, menu, Menu.class);
	}

	/**
	 * Deletion is a GET whose path ends in the id, and the reply is read as the service's Boolean
	 * result. A null id becomes the text "null" in the path through string concatenation.
	 */
	public boolean delete(Integer id) {
		String restURL = "https://api.shop-backend.example" + "/rest/menu/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}

	/**
	 * Category lookups share the menu endpoint prefix and the same pattern of an id or URL plus
	 * active and archive flags.
	 */
	public Category findCategoryByCategoryUrl(String categoryUrl, Boolean active, Boolean archive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-category-by-categoryurl";
		FindCategoryByCategoryUrlDTO findCategoryByCategoryUrlDTO = new FindCategoryByCategoryUrlDTO();
		findCategoryByCategoryUrlDTO.setCategoryUrl(categoryUrl);
		findCategoryByCategoryUrlDTO.setActive(active);
		findCategoryByCategoryUrlDTO.setArchive(archive);
		return restTemplate.postForObject(restURL, findCategoryByCategoryUrlDTO, Category.class);
	}

	public Category findCategoryById(Integer id, Boolean active, Boolean archive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-category-by-id";
		FindCategoryByIdDTO findCategoryByIdDTO = new FindCategoryByIdDTO();
		findCategoryByIdDTO.setId(id);
		findCategoryByIdDTO.setActive(active);
		findCategoryByIdDTO.setArchive(archive);
		return restTemplate.postForObject(restURL, findCategoryByIdDTO, Category.class);
	}

	public OptionGroup findOptionGroupById(Integer id, Boolean active, Boolean archive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-optiongroup-by-id";
		FindOptionGroupByIdDTO findOptionGroupByIdDTO = new FindOptionGroupByIdDTO();
		findOptionGroupByIdDTO.setId(id);
		findOptionGroupByIdDTO.setActive(active);
		findOptionGroupByIdDTO.setArchive(archive);
		return restTemplate.postForObject(restURL, findOptionGroupByIdDTO, OptionGroup.class);
	}

	public Option findOptionById(Integer id, Boolean active, Boolean archive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-option-by-id";
		FindOptionByIdDTO findOptionByIdDTO = new FindOptionByIdDTO();
		findOptionByIdDTO.setId(id);
		findOptionByIdDTO.setActive(active);
		findOptionByIdDTO.setArchive(archive);
		return restTemplate.postForObject(restURL, findOptionByIdDTO, Option.class);
	}

	/**
	 * Finds the option that owns the given option group, filtered by the parent option's own
	 * active and archive flags.
	 */
	public Option findParentOptionByOptionGroupId(Integer optioGroupId, Boolean parentOptionActive, Boolean parentOptionArchive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-parentoption-by-optiongroupid";
		FindParentOptionByOptionGroupIdDTO findParentOptionByOptionGroupIdDTO = new FindParentOptionByOptionGroupIdDTO();
		findParentOptionByOptionGroupIdDTO.setOptioGroupId(optioGroupId);
		findParentOptionByOptionGroupIdDTO.setParentOptionActive(parentOptionActive);
		findParentOptionByOptionGroupIdDTO.setParentOptionArchive(parentOptionArchive);
		return restTemplate.postForObject(restURL, findParentOptionByOptionGroupIdDTO, Option.class);
	}

	/**
	 * Collection form of the branch lookup over POST; the service's array is wrapped by
	 * Arrays.asList as a fixed-size list.
	 */
	public Collection<Menu> findMenusByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menus-by-branchid";
		FindMenusByBranchIdDTO findMenusByBranchIdDTO = new FindMenusByBranchIdDTO();
		findMenusByBranchIdDTO.setBranchId(branchId);
		findMenusByBranchIdDTO.setMenuActive(menuActive);
		findMenusByBranchIdDTO.setMenuArchive(menuArchive);
		return Arrays.asList(restTemplate.postForObject(restURL, findMenusByBranchIdDTO, Menu[].class));
	}

	/**
	 * Adds the caller's paging and sorting request to the branch filters, so the service returns
	 * one page of menus inside a DataTablesResponse.
	 */
	public DataTablesResponse<Menu> findMenusByBranchIdWithLimit(Integer branchId, Boolean menuActive, Boolean menuArchive, DataTablesRequest dataTablesRequest) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menus-by-branchid-with-limit";
		FindMenusByBranchIdWithLimitDTO finMenusByBranchIdWithLimitDTO = new FindMenusByBranchIdWithLimitDTO();
		finMenusByBranchIdWithLimitDTO.setBranchId(branchId);
		finMenusByBranchIdWithLimitDTO.setMenuActive(menuActive);
		finMenusByBranchIdWithLimitDTO.setMenuArchive(menuArchive);
		finMenusByBranchIdWithLimitDTO.setDataTablesRequest(dataTablesRequest);
		return restTemplate.postForObject(restURL, finMenusByBranchIdWithLimitDTO, DataTablesResponse.class);
	}

	/**
	 * The reply is a plain map from menu id to name rather than a list of menu objects.
	 */
	public Map<Integer, String> findMenuIdNamesByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/menu/find-menuidnames-by-branchid";
		FindMenuIdNamesByBranchIdDTO findMenuIdNamesByBranchIdDTO = new FindMenuIdNamesByBranchIdDTO();
		findMenuIdNamesByBranchIdDTO.setBranchId(branchId);
		findMenuIdNamesByBranchIdDTO.setMenuActive(menuActive);
		findMenuIdNamesByBranchIdDTO.setMenuArchive(menuArchive);
		// The map type is given in full so the JSON keys are read as Integer.
		return restTemplate.exchange(restURL, HttpMethod.POST,
				new HttpEntity<FindMenuIdNamesByBranchIdDTO>(findMenuIdNamesByBranchIdDTO),
				new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
	}
}
