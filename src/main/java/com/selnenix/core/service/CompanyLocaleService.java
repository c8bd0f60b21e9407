/*
 * Client that inserts a company locale and deletes every locale of a company, through a
 * RestTemplate that must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyLocale;

import org.springframework.web.client.RestTemplate;

public class CompanyLocaleService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public CompanyLocale insert(CompanyLocale companyLocale) {
        final String restURL = "https://api.menuplatform.example/rest/companylocale";
        return (restTemplate.postForObject(restURL, companyLocale, CompanyLocale.class));     
    }

    public boolean deleteCompanyLocaleByCompanyId(Integer companyId) {
        // Deletes by company id rather than by locale id, as a GET whose Boolean reply is unboxed.
        final String restURL = "https://api.menuplatform.example/rest/companylocale/delete/company/" + companyId;
        return restTemplate.getForObject(restURL, Boolean.class);  
    }
}
