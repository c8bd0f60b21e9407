/*
 * Reads and maintains Service records through a remote REST API, and asks it for timing figures
 * over a collection of services: the maximum delivery time, the maximum collection time and the
 * order interval for an order type. Lookups by id, or by branch and order type, use GET with
 * values in the path, and writes, the paged branch listing and the timing queries POST a body.
 * Each timing result is an Integer unboxed to int.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderIntervalDTO;
import com.selnenix.core.model.Service;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class ServiceService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public Service findById(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/service/" + id;
        return restTemplate.getForObject(restURL, Service.class);
    }
    
    public Service findByBranchIdAndOrderType(Integer branchId, String orderType) {
        String restURL = "https://api.takeaway-platform.example/rest/service/branch/"+branchId+"/ordertype/" + orderType;
        // Returns a single Service for the branch and order-type pair rather than a collection.
        return restTemplate.getForObject(restURL, Service.class);
    }
    
    public Service insert(Service service) {
        String restURL = "https://api.takeaway-platform.example/rest/service";
        return restTemplate.postForObject(restURL, service, Service.class);
    }
    
    public Service update(Service service) {
        String restURL = "https://api.takeaway-platform.example/rest/service/update";
        return restTemplate.postForObject(restURL, service, Service.class);
    }
    
    public boolean delete(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/service/delete/" + id;
        // Delete is a GET whose Boolean reply is unboxed.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public DataTablesResponse<Service> findServicesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/service/branch/"+branchId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }
    
    public int getMaxDeliveryTime(Collection<Service> services) throws Exception {
        String restURL = "https://api.takeaway-platform.example/rest/service/get-max-deliverytime";
        // No computation happens here; the collection is posted and the Integer reply unboxed, so
        // an empty body throws NullPointerException.
        return restTemplate.postForObject(restURL, services, Integer.class).intValue();
    }
    
    public int getMaxCollectionTime(Collection<Service> services) throws Exception {
        String restURL = "https://api.takeaway-platform.example/rest/service/get-max-collectiontime";
        return restTemplate.postForObject(restURL, services, Integer.class).intValue();
    }
    
    public int getOrderInterval(String orderType, Collection<Service> services){
        String restURL = "https://api.takeaway-platform.example/rest/service/get-orderinterval";
        // The order type and the services travel together in a DTO, because this endpoint needs
        // both.
        GetOrderIntervalDTO getOrderIntervalDTO = new GetOrderIntervalDTO();
        getOrderIntervalDTO.setOrderType(orderType);
        getOrderIntervalDTO.setServices(services);
        return restTemplate.postForObject(restURL, getOrderIntervalDTO, Integer.class).intValue();
    }
}
