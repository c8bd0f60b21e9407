/*
 * Forwards three card-payment steps to remote REST endpoints: card validation, a 3-D Secure
 * authorisation request and an authorisation check. Each method POSTs its request object as the
 * body and converts the reply, so the RestTemplate must be injected through the setter before any
 * call.
 */
package com.selnenix.core.service;

import com.selnenix.core.paymentgateway.request.PayPointIsAuthorisedRequest;
import com.selnenix.core.paymentgateway.request.PayPointThreeDSecureAuthorisationRequest;
import com.selnenix.core.paymentgateway.request.PayPointValidateCardRequest;

import org.springframework.web.client.RestTemplate;

public class PayPointCardService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    /**
     * Returns the response body as a raw String; nothing is parsed here, so callers must interpret
     * its format.
     */
    public String validateCard(PayPointValidateCardRequest payPointValidateCardRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/paypoint/validatecard";
        return restTemplate.postForObject(restURL, payPointValidateCardRequest, String.class);
    }
    
    public String threeDSecureAuthorisationRequest(PayPointThreeDSecureAuthorisationRequest payPointThreeDSecureAuthorisationRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/paypoint/threedsecureauthorisation";
        return restTemplate.postForObject(restURL, payPointThreeDSecureAuthorisationRequest, String.class);
    }
    
    public boolean isAuthorised(PayPointIsAuthorisedRequest payPointIsAuthorisedRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/paypoint/isauthorised";
        // The Boolean reply is unboxed, so an empty response body throws NullPointerException
        // instead of yielding false.
        return restTemplate.postForObject(restURL, payPointIsAuthorisedRequest, Boolean.class).booleanValue();
    }
}
