package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Customer;
import com.selnenix.core.request.api.v1.AuthenticateCustomerRequest;
import com.selnenix.core.request.api.v1.CreateCustomerRequest;
import com.selnenix.core.request.api.v1.DeleteCustomerRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerPasswordRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerRequest;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <p>
 * Calling the API will generate the following modules: Get Customer Count, Get
 * Customer By ID, Get Customers, Authenticate Customer, Update Customer
 * Password, Delete Customer, Create Customer, Update Customer and Update
 * Customer Profile
 */
public class CustomerService {

	/**
	 * Must be set through the setter before any call; every RestTemplate-based method here
	 * dereferences it with no null check.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * <p>
	 * Get Customer Count
	 * <p>
	 * 
	 * @param companyID
	 * @param branchID
	 * @return
	 */
	public Integer countCustomers(Integer companyID,
			Integer branchID) {
		// Null filters are omitted, so the count covers all companies or branches for that filter.
		StringBuilder restURL = new StringBuilder("https://api.shop-platform.example/api/v1/customers/count");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL.toString())
				.queryParams(params)
				.build();
		return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
	}
	

	/**
	 * <p>
	 * Get Customer By ID
	 * <p>
	 * @param customerID
	 * @return
	 * @throws Exception
	 */
	public Customer findCustomerByID(Integer customerID)
			throws Exception {
		// A null customerID produces the path segment "null".
		String restURL = "https://api.shop-platform.example/api/v1/customers/" + customerID;
		return restTemplate.getForObject(restURL, Customer.class);
	}

	/**
	 * <p>
	 * Get Customers
	 * <p>
	 * 
	 * @param noCache
	 * @param offset
	 * @param limit
	 * @param email
	 * @param customerType
	 * @param companyID
	 * @param branchID
	 * @return
	 * @throws Exception
	 */
	public Collection<Customer> findCustomers(boolean noCache, Integer offset, Integer limit, String email,
			String customerType, Integer companyID, Integer branchID) throws Exception {
		StringBuilder restURL = new StringBuilder("https://api.shop-platform.example/api/v1/customers");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// offset and limit are always sent; a null Integer becomes the literal text "null" in the
		// query.
		params.add("noCache", String.valueOf(noCache));
		params.add("offset", String.valueOf(offset));
		params.add("limit", String.valueOf(limit));
		// Blank or null email and customerType are left out of the query rather than sent empty.
		if (StringUtils.isNotBlank(email)){
			params.add("email", email);
		}
		if (StringUtils.isNotBlank(customerType)){
			params.add("customerType", customerType);
		}
		if (companyID != null){
			params.add("companyID", String.valueOf(companyID));
		}
		if (branchID != null){
			params.add("branchID", String.valueOf(branchID));
		}
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL.toString())
				.queryParams(params)
				.build();
		// Arrays.asList returns a fixed-size list; if the body is empty the null array makes this
		// throw NullPointerException.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Customer[].class));
	}
	
	/**
	 * <p>
	 * Authenticate Customer
	 * <p>
	 * @param email
	 * @param password
	 * @param companyId
	 * @return
	 * @throws Exception
	 */
	public Customer authenticateCustomer(String email, String password, Integer companyId) throws Exception {
		String restURL = "https://api.shop-platform.example/api/v1/customers/authenticate"; 
		AuthenticateCustomerRequest authenticateCustomerRequest = new AuthenticateCustomerRequest();
		authenticateCustomerRequest.setUserName(email);
		authenticateCustomerRequest.setPassword(password);
		authenticateCustomerRequest.setCompanyId(companyId);
		return restTemplate.postForObject(restURL, authenticateCustomerRequest, Customer.class);
	}
	
	/**
	 * <p>
	 * Update Customer Password
	 * <p>
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public Integer updateCustomerPassword(String oldPassword, String newPassword, Integer customerId) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/customers";
		UpdateCustomerPasswordRequest updateCustomerPasswordRequest = new UpdateCustomerPasswordRequest();
		updateCustomerPasswordRequest.setOldPassword(oldPassword);
		updateCustomerPasswordRequest.setNewPassword(newPassword);
		updateCustomerPasswordRequest.setCustomerId(customerId);
		
		// This call goes through Apache HttpClient instead of the RestTemplate, so any
		// interceptors or settings on the RestTemplate do not apply here.
		Gson gson = new Gson();
		String jsonDataPost = gson.toJson(updateCustomerPasswordRequest);	
		
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPatch post = new HttpPatch(restURL);
		    
		post.setHeader("Content-Type", "application/json");
		// The JSON is encoded as UTF-8 so that any character in a password is sent intact.
		StringEntity entity = new StringEntity(jsonDataPost, "UTF-8");
		post.setEntity(entity);		    
		// A new HttpClient is built per call and the raw status code is returned, so non-2xx
		// responses come back as numbers rather than exceptions.
		try {
			HttpResponse response = client.execute(post);
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode();
		} finally {
			client.close();
		}
	}
	
	/**
	 * <p>
	 * Delete Customer
	 * <p>
	 * @param password
	 * @param customerId
	 * @return
	 */
	public Integer deleteCustomer(String password, Integer customerId) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/customers";
		DeleteCustomerRequest deleteCustomerRequest = new DeleteCustomerRequest();
		deleteCustomerRequest.setPassword(password);
		deleteCustomerRequest.setCustomerId(customerId);
		
		Gson gson = new Gson();
		String jsonDataPost = gson.toJson(deleteCustomerRequest);	
		
		CloseableHttpClient client = HttpClientBuilder.create().build();
		// The body is attached through MyDelete because the server expects the password and
		// customer ID in a DELETE request body, not in the URL.
		MyDelete httpDelete = new MyDelete(restURL);		
		
		HttpResponse response = null;
		
		httpDelete.setHeader("Content-Type", "application/json");
		// The JSON is encoded as UTF-8 so that any character in the password is sent intact.
		StringEntity entity = new StringEntity(jsonDataPost, "UTF-8");
		httpDelete.setEntity(entity);
		try {
			response = client.execute(httpDelete);
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode();
		} finally {
			client.close();
		}
	}
	
	/**
	 * <p>
	 * Create Customer
	 * <p>
	 * @param customer
	 * @return
	 * @throws Exception
	 */
	public Customer createCustomer(Customer customer) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/customers";
		CreateCustomerRequest createCustomerRequest = new CreateCustomerRequest();
		createCustomerRequest.setCustomer(customer);
		return restTemplate.postForObject(restURL, createCustomerRequest, Customer.class);
	}	
	
	/**
	 * <p>
	 * Update Customer
	 * <p>
	 * @param customer
	 * @return
	 */
	public Customer updateCustomer(Customer customer) {
		// The ID goes into the path here, while updateCustomerProfile sends the same request body
		// to the collection URL.
		String restURL = "https://api.shop-platform.example/api/v1/customers/" + customer.getId();
		UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
		updateCustomerRequest.setCustomer(customer);
		HttpEntity<UpdateCustomerRequest> httpEntity = new HttpEntity<UpdateCustomerRequest>(updateCustomerRequest);
		ResponseEntity<Customer> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity, Customer.class);
		return response.getBody();
	}
	
	/**
	 * <p>
	 * Update Customer Profile
	 * <p>
	 * 
	 * @param customer
	 * @return
	 * @throws Exception
	 */
	public Customer updateCustomerProfile(Customer customer) throws Exception {
		String restURL = "https://api.shop-platform.example/api/v1/customers";
		UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
		updateCustomerRequest.setCustomer(customer);
		HttpEntity<UpdateCustomerRequest> httpEntity = new HttpEntity<UpdateCustomerRequest>(updateCustomerRequest);
		ResponseEntity<Customer> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity, Customer.class);
		return response.getBody();		
	}
	
	/**
	 * POST request sent with the DELETE method, so that it can carry a body.
	 */
	class MyDelete extends HttpPost {
	    public MyDelete(String url) {
	        super(url);
	    }

	    @Override
	    public String getMethod() {
	        return "DELETE";
	    }
	}
}
