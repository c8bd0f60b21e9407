/*
 * Client for company templates. Besides lookup by id, insert, update and delete, it finds a
 * template by company id and name. Every method makes one RestTemplate call, so the template must
 * be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyTemplate;

import org.springframework.web.client.RestTemplate;

public class CompanyTemplateService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public CompanyTemplate findById(Integer id) {
        final String restURL = "https://api.menuplatform.example/rest/companytemplate/" + id;
        return (restTemplate.getForObject(restURL, CompanyTemplate.class));    
    }

    public CompanyTemplate findCompanyTemplateByCompanyIdAndName(Integer companyId, String companyTemplateName) {
        final String restURL = "https://api.menuplatform.example/rest/companytemplate/company/" + companyId;
        // The company id goes in the path while the bare template name is posted as the whole
        // request body, not as a field of an object, so the server must read the body as a plain
        // string.
        return (restTemplate.postForObject(restURL, companyTemplateName, CompanyTemplate.class));
    }
    
    public CompanyTemplate insert(CompanyTemplate companyTemplate) {
        final String restURL = "https://api.menuplatform.example/rest/companytemplate";
        return (restTemplate.postForObject(restURL, companyTemplate, CompanyTemplate.class));       
    }

    public CompanyTemplate update(CompanyTemplate companyTemplate) {
        final String restURL = "https://api.menuplatform.example/rest/companytemplate/update";
        return (restTemplate.postForObject(restURL, companyTemplate, CompanyTemplate.class));      
    }

    public boolean delete(Integer companyTemplateId) {
        // Deletion is a GET whose Boolean reply is unboxed, so an empty body throws
        // NullPointerException.
        final String restURL = "https://api.menuplatform.example/rest/companytemplate/delete/" + companyTemplateId;
        return (restTemplate.getForObject(restURL, Boolean.class));    
    }
}
