/*
 * Client that reads every cuisine type and a map from cuisine type name to branch count, each
 * through one RestTemplate call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CuisineType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CuisineTypeService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public Collection<CuisineType> findAll() {
        final String restURL = "https://api.menuplatform.example/rest/cuisinetype";
        return Arrays.asList(restTemplate.getForObject(restURL, com.selnenix.core.model.CuisineType[].class));
    }

    public Map<String, Integer> findCuisineTypeNameWithTotalBranchesCounter() {
        final String restURL = "https://api.menuplatform.example/rest/cuisinetype/find-cuisinetypename-with-branchescounter";
        // Decoded with the raw Map.class, so the key and value types in the signature are not
        // checked by this call.
        return restTemplate.getForObject(restURL, Map.class); 
    }
}
