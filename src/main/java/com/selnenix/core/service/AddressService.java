/*
 * Client for a remote address resource. Each method builds a URL from a fixed base, appends the id
 * where one is needed, and makes one blocking call through the RestTemplate, returning the decoded
 * reply body. Failures surface as the RestTemplate's unchecked exceptions, and setRestTemplate
 * must be called first because every method dereferences the field.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Address;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class AddressService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Address findById(Integer id) {
        final String restURL = "https://api.menuplatform.example/rest/address/" + id;
        return (restTemplate.getForObject(restURL, com.selnenix.core.model.Address.class));
    }
    
    public DataTablesResponse<Address> findAllByCustomerId(Integer customerId, DataTablesRequest dataTablesRequest) {
        final String restURL = "https://api.menuplatform.example/rest/address/customer/" + customerId;
        return (restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class));  
    }

    public Address insert(Address address) {
        final String restURL = "https://api.menuplatform.example/rest/address";
        return (restTemplate.postForObject(restURL, address, Address.class));    
    }

    public Address update(Address address) {
        final String restURL = "https://api.menuplatform.example/rest/address/update";
        // Update is a POST to a separate update URL, not a PUT; the server's reply is returned as
        // the saved address.
        return (restTemplate.postForObject(restURL, address, Address.class)); 
    }

    public boolean delete(Integer id) {
        // Deletion is a GET with the id in the path, and the Boolean reply is unboxed, so an empty
        // body throws NullPointerException.
        final String restURL = "https://api.menuplatform.example/rest/address/delete/" + id;
        return restTemplate.getForObject(restURL, Boolean.class);
    }
}
