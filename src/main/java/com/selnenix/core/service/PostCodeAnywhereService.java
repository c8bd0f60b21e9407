/*
 * Checks postcodes through a remote service: whether a postcode is a full one, and whether it is
 * valid for a search term, both scoped to the company locale. Each method packs its arguments into
 * a DTO, POSTs it and unboxes the Boolean reply.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.IsFullPostCodeDTO;
import com.selnenix.core.dto.IsPostCodeValidDTO;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

public class PostCodeAnywhereService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public boolean isFullPostCode(Locale companyLocale, String postCode) throws Exception {
        
        String restURL = "https://api.takeaway-platform.example/rest/postcodeanywhere/is-full-postcode";
        
        IsFullPostCodeDTO isFullPostCodeDTO = new IsFullPostCodeDTO();
        isFullPostCodeDTO.setCompanyLocale(companyLocale);
        isFullPostCodeDTO.setPostCode(postCode);
        
        // A null response body makes booleanValue throw NullPointerException.
        return restTemplate.postForObject(restURL, isFullPostCodeDTO, Boolean.class).booleanValue();
    }
    
    /**
     * Sends searchFor alongside locale and postcode, whereas isFullPostCode sends only those two.
     */
    public boolean isPostCodeValid(Locale companyLocale, String postCode, String searchFor) {
        
        String restURL = "https://api.takeaway-platform.example/rest/postcodeanywhere/is-postcode-valid";
        
        IsPostCodeValidDTO isPostCodeValidDTO = new IsPostCodeValidDTO();
        isPostCodeValidDTO.setCompanyLocale(companyLocale);
        isPostCodeValidDTO.setPostCode(postCode);
        isPostCodeValidDTO.setSearchFor(searchFor);
        
        return restTemplate.postForObject(restURL, isPostCodeValidDTO, Boolean.class).booleanValue();
    }
}
