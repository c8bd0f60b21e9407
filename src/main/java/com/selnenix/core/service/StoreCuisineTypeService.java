/*
 * Calls the remote store-cuisinetype REST endpoints to look up, insert, update and delete single
 * records and to list them per branch, each method making one blocking call through the shared
 * RestTemplate. setRestTemplate has to be called before any method, or the field is null.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.StoreCuisineType;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class StoreCuisineTypeService {
	
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public StoreCuisineType findById(Integer id) {
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype/" + id;
		return restTemplate.getForObject(restURL, StoreCuisineType.class);
	}
	
	public StoreCuisineType insert(StoreCuisineType storeCuisineType) {
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype";
		return restTemplate.postForObject(restURL, storeCuisineType, StoreCuisineType.class);
	}
	
	public StoreCuisineType update(StoreCuisineType storeCuisineType) {
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype/update";
		return restTemplate.postForObject(restURL, storeCuisineType, StoreCuisineType.class);
	}
	
	/**
	 * The delete is a GET with the id at the end of the path. The Boolean reply is unboxed to a
	 * primitive, so an empty reply body would throw a NullPointerException.
	 */
	public boolean delete(Integer id) {
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	public Collection<StoreCuisineType> findAllCuisineTypesByBranchId(Integer branchId){		
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype/branch/" + branchId;
		// Arrays.asList returns a fixed-size list backed by the returned array, so callers cannot
		// add or remove elements.
		return Arrays.asList(restTemplate.getForObject(restURL, StoreCuisineType[].class));		
	}
	
	public DataTablesResponse<StoreCuisineType> findStoreCuisineTypesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest){
		String restURL = "https://api.menuapp.example/rest/store-cuisinetype/storecuisinetypes/branch/" + branchId;
		// The raw DataTablesResponse class is passed, so the StoreCuisineType element type is
		// unchecked.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
}
