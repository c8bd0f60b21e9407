/*
 * Client that reads and inserts the address attached to a customer order, through a RestTemplate
 * that must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CustomerOrderAddress;

import org.springframework.web.client.RestTemplate;

public class CustomerOrderAddressService {
    
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public CustomerOrderAddress findByCustomerOrderId(Integer customerOrderId) {
        // Looks the address up by the customer order id, not by an address id, and returns the
        // decoded reply.
        final String restURL = "https://api.menuplatform.example/rest/customerorderaddress/customerorder/" + customerOrderId;
        return restTemplate.getForObject(restURL, CustomerOrderAddress.class);   
    }
    
    public CustomerOrderAddress insert(CustomerOrderAddress customerOrderAddress) {
        final String restURL = "https://api.menuplatform.example/rest/customerorderaddress";
        return (restTemplate.postForObject(restURL, customerOrderAddress, CustomerOrderAddress.class));      
    }
}
