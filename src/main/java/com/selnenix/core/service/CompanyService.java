/*
 * Client for a remote company resource. Every method makes one blocking RestTemplate call and
 * returns the decoded body. findById uses the versioned API base and the rest use the rest base.
 * The unpaged findAll and insert share one URL and differ only in HTTP method, GET versus POST.
 * setRestTemplate must run first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Company;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CompanyService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    /**
     * The throws clause forces callers to handle Exception, although the call raises only
     * unchecked RestTemplate exceptions.
     */
    public Company findById(Integer id) throws Exception {
        final String restURL = "https://api.menuplatform.example/api/v1/companies/" + id;
        return (Company) restTemplate.getForObject(restURL, Company.class);
    }
    
    public Company findCompanyByWebsiteId(Integer websiteId) {
        final String restURL = "https://api.menuplatform.example/rest/company/website/" + websiteId;
        return restTemplate.getForObject(restURL, Company.class);     
    }

    public Company insert(Company company) {
        final String restURL = "https://api.menuplatform.example/rest/company";
        return (restTemplate.postForObject(restURL, company, Company.class));   
    }

    public Company update(Company company) {
        final String restURL = "https://api.menuplatform.example/rest/company/update";
        return (restTemplate.postForObject(restURL, company, Company.class));   
    }

    public boolean delete(Integer companyId) {
        final String restURL = "https://api.menuplatform.example/rest/company/delete/" + companyId;
        // Deletion is a GET, and unboxing the Boolean reply throws NullPointerException on an
        // empty body.
        return (restTemplate.getForObject(restURL, Boolean.class));     
    }

    public Collection<Company> findAll() {
        final String restURL = "https://api.menuplatform.example/rest/company";
        // A GET on the same URL that insert POSTs to returns every company unpaged; Arrays.asList
        // makes the list fixed-size.
        return Arrays.asList(restTemplate.getForObject(restURL, com.selnenix.core.model.Company[].class));
    }
    
    public DataTablesResponse<Company> findAll(DataTablesRequest dataTablesRequest) {
        final String restURL = "https://api.menuplatform.example/rest/company/find-all";
        return (restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class));
    }
}
