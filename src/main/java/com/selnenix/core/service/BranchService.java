/*
 * Client for a remote branch resource. It makes one blocking RestTemplate call per method and
 * returns the decoded body. findById uses a versioned API base, while every other method uses the
 * rest base. Lookup by company and URL path sends both values inside a DTO body instead of the
 * URL. setRestTemplate must run before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindBranchByUrlPathAndCompanyIdDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class BranchService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Branch findById(Integer id) {
        final String restURL = "https://api.menuplatform.example/api/v1/branches/" + id;
        return restTemplate.getForObject(restURL, Branch.class);
    }
    
    public Branch findDefaultBranch() {
        final String restURL = "https://api.menuplatform.example/rest/branch/default";
        return restTemplate.getForObject(restURL, Branch.class);
    }

    public Branch findBranchByUrlPathAndCompanyId(Integer companyId, String urlPath) {
        final String restURL = "https://api.menuplatform.example/rest/branch/urlpath";
        // Both criteria travel in the POST body, so the URL stays fixed and the url path needs no
        // URL encoding.
        FindBranchByUrlPathAndCompanyIdDTO findBranchByUrlPathAndCompanyIdDTO = new FindBranchByUrlPathAndCompanyIdDTO();
        findBranchByUrlPathAndCompanyIdDTO.setCompanyId(companyId);
        findBranchByUrlPathAndCompanyIdDTO.setUrlPath(urlPath);
        return restTemplate.postForObject(restURL, findBranchByUrlPathAndCompanyIdDTO, Branch.class);   
    }
    
    /**
     * The throws clause makes callers catch or declare Exception, although the body itself only
     * raises the RestTemplate's unchecked exceptions.
     */
    public Branch findFirstBranchByCompanyId(Integer companyId) throws Exception {
        final String restURL = "https://api.menuplatform.example/rest/branch/find-first-branch/" + companyId;
        return (Branch) restTemplate.getForObject(restURL, Branch.class); 
    }

    public Branch insert(Branch branch) {
        final String restURL = "https://api.menuplatform.example/rest/branch";
        return (Branch) restTemplate.postForObject(restURL, branch, Branch.class);
    }

    public Branch update(Branch branch) {
        final String restURL = "https://api.menuplatform.example/rest/branch/update";
        return (Branch) restTemplate.postForObject(restURL, branch, Branch.class); 
    }

    public boolean delete(Integer id) {
        // Deletion is a GET whose Boolean reply is unboxed, so a missing body throws
        // NullPointerException.
        final String restURL = "https://api.menuplatform.example/rest/branch/delete/" + id;
        return restTemplate.getForObject(restURL, Boolean.class);
    }

    public DataTablesResponse<Branch> findAll(DataTablesRequest dataTablesRequest) {
        final String restURL = "https://api.menuplatform.example/rest/branch/find-all";
        // The DataTablesRequest is posted as the body and one page of branches comes back in the
        // DataTablesResponse.
        return (restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class));
    }

    public Collection<Branch> findBranchesByCompanyId(Integer companyId) {
        final String restURL = "https://api.menuplatform.example/rest/branch/company/" + companyId;
        // The Branch array is wrapped by Arrays.asList, so the result is fixed-size (add or remove
        // throws UnsupportedOperationException) and a null body throws NullPointerException.
        return Arrays.asList(restTemplate.getForObject(restURL, com.selnenix.core.model.Branch[].class));
    }
}
