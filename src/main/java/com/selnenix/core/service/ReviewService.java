/*
 * Reads and maintains reviews through a remote REST API: fetch by id, insert, update, delete and a
 * paged listing for a branch. Update is sent as a PUT and returns nothing, insert and the listing
 * POST a body, and delete is a GET returning a Boolean.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class ReviewService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public Review findById(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/reviews/" + id;
        return restTemplate.getForObject(restURL, Review.class);
    }
    
    public Review insert(Review review) {
        String restURL = "https://api.takeaway-platform.example/rest/reviews";
        return restTemplate.postForObject(restURL, review, Review.class);
    }
    
    public void update(Review review) {
        String restURL = "https://api.takeaway-platform.example/rest/reviews/update";
        // No response is read, so callers keep their own review object, and failure shows only as
        // a thrown exception.
        restTemplate.put(restURL, review);
    }
    
    public boolean delete(Integer id) {
        String restURL = "https://api.takeaway-platform.example/rest/reviews/delete/" + id;
        // An empty reply body makes booleanValue throw NullPointerException.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public DataTablesResponse<Review> findReviewsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
        String restURL = "https://api.takeaway-platform.example/rest/reviews/find-all/branch/"+branchId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }
}
