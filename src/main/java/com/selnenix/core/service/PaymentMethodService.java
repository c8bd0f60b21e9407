/*
 * Performs CRUD and a paged listing of payment methods through a remote REST API, with ids and
 * filters placed in the URL path. Lookup and delete use GET, while insert, update and the
 * branch/order-type listing use POST with a body.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public PaymentMethod findById(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod/" + id;
        return restTemplate.getForObject(restURL, PaymentMethod.class);
    }
    
    /**
     * The returned object is the one deserialized from the response, not the argument passed in.
     */
    public PaymentMethod insert(PaymentMethod paymentMethod) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod";
        return restTemplate.postForObject(restURL, paymentMethod, PaymentMethod.class);
    }
    
    public PaymentMethod update(PaymentMethod paymentMethod) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod/update";
        return restTemplate.postForObject(restURL, paymentMethod, PaymentMethod.class);
    }
    
    public boolean delete(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod/delete/" + id;
        // Delete is a GET whose Boolean body is unboxed, so a missing body throws
        // NullPointerException.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public DataTablesResponse<PaymentMethod> findPaymentMedhodsByBranchIdAndOrderType(Integer branchId, String orderType, DataTablesRequest dataTablesRequest) {
        // branchId and orderType are concatenated into the path as text; a null argument becomes
        // the segment null.
        String restURL = "https://api.takeaway-platform.example/rest/paymentmethod/branch/"+branchId+"/ordertype/"+orderType;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }
}
