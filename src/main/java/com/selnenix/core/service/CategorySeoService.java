/*
 * Client for the SEO record of a category, addressed by the category id rather than by an id of
 * its own. Reads, inserts and updates go through one RestTemplate that must be set first, and each
 * call returns the decoded reply.
 */
package com.selnenix.core.service;

import com.selnenix.core.seo.CategorySeo;

import org.springframework.web.client.RestTemplate;

public class CategorySeoService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public CategorySeo findByCategoryId(Integer categoryId) {
        final String restURL = "https://api.menuplatform.example/rest/categoryseo/category/" + categoryId;
        return restTemplate.getForObject(restURL, CategorySeo.class);  
    }
    
    public CategorySeo insert(CategorySeo categorySeo) {
        final String restURL = "https://api.menuplatform.example/rest/categoryseo";
        return (restTemplate.postForObject(restURL, categorySeo, CategorySeo.class));    
    }

    public CategorySeo update(CategorySeo categorySeo) {
        final String restURL = "https://api.menuplatform.example/rest/categoryseo/update";
        return (restTemplate.postForObject(restURL, categorySeo, CategorySeo.class));  
    }
    
    public boolean deleteByCategoryId(Integer categoryId) {
        // Removes the record by its category id through a GET, and the Boolean reply is unboxed,
        // so an empty body throws NullPointerException.
        final String restURL = "https://api.menuplatform.example/rest/categoryseo/delete/category/" + categoryId;
        return restTemplate.getForObject(restURL, Boolean.class);
    }
}
