/*
 * Calls the remote customer REST endpoints. Each method builds a URL, sends it with any body
 * through the injected RestTemplate, and returns the converted Customer, list or DataTables page.
 * Lookups by id and the subscription lists use GET, while creation, updates, the email lookup and
 * the table queries use POST. No state is kept apart from the template, which setRestTemplate must
 * supply before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindByEmailDTO;
import com.selnenix.core.model.Customer;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.request.FilterCustomersDataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CustomerService 
{
	private RestTemplate restTemplate;
	   
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public Customer findById(Integer id) throws Exception {
		
		// The id is concatenated into the path, so a null id is sent as the text "null".
		String restURL = "https://api.shop-service.example/rest/customer/" + id;

		return restTemplate.getForObject(restURL, Customer.class);
	}
	
	/**
	 * Email and company id travel together in a FindByEmailDTO body rather than in the URL.
	 */
	public Customer findByEmail(String email, Integer companyId)
	{
		String restURL = "https://api.shop-service.example/rest/customer/email-company";
		
		FindByEmailDTO findByEmailDTO = new FindByEmailDTO();
		findByEmailDTO.setEmail(email);
		findByEmailDTO.setCompanyId(companyId);
		
		return restTemplate.postForObject(restURL, findByEmailDTO, Customer.class);
	}
	
	public Customer create(Customer customer) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer";
		
		return restTemplate.postForObject(restURL, customer, Customer.class);
	}
	
	/**
	 * Posts the same Customer body as create, to a separate endpoint. Only the path distinguishes
	 * the two, and no password handling happens in this method.
	 */
	public Customer createWithEncryptedPassword(Customer customer) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer/encrypted-password";
		
		return restTemplate.postForObject(restURL, customer, Customer.class);
	}
	
	public Customer update(Customer customer) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer/update";
		
		return restTemplate.postForObject(restURL, customer, Customer.class);
	}
	
	public Customer updateCustomerPassword(Customer customer) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer/update-password";
		
		return restTemplate.postForObject(restURL, customer, Customer.class);
	}
	
	/**
	 * Like updateCustomerPassword, it posts the whole Customer, and only the endpoint path
	 * differs.
	 */
	public Customer updateCustomerEnryptedPassword(Customer customer) throws Exception {
		
		String restURL = "https://api.shop-service.example/rest/customer/update-encrypted-password";
		
		return restTemplate.postForObject(restURL, customer, Customer.class);
	}
	
	/**
	 * The raw DataTablesResponse class is used, so the Customer element type is not checked at
	 * runtime.
	 */
	@SuppressWarnings("unchecked")
	public DataTablesResponse<Customer> findAll(DataTablesRequest dataTablesRequest) {
		
		String restURL = "https://api.shop-service.example/rest/customer/find-all";
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public List<Customer> findAllEmailSubscribedCustomerByBranchId(Integer branchId)
	{
		String restURL = "https://api.shop-service.example/rest/customer/get-email-subscribed/branch/" + branchId;
		
		// The array reply is wrapped as a fixed-size list. A reply without a body leaves
		// getForObject returning null, and Arrays.asList then throws NullPointerException.
		return Arrays.asList(restTemplate.getForObject(restURL, Customer[].class));
	}
	
	public List<Customer> findAllEmailUnSubscribedCustomerByBranchId(Integer branchId)
	{
		String restURL = "https://api.shop-service.example/rest/customer/get-email-unsubscribed/branch/" + branchId;
		
		return Arrays.asList(restTemplate.getForObject(restURL, Customer[].class));
	}
	
	@SuppressWarnings("unchecked")
	public DataTablesResponse<Customer> findCustomersByCompanyId(Integer companyId, DataTablesRequest dataTablesRequest)
	{
		String restURL = "https://api.shop-service.example/rest/customer/company/" + companyId;
		
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	@SuppressWarnings("unchecked")
	public DataTablesResponse<Customer> filterCustomers(Integer branchId, DataTablesRequest dataTablesRequest, 
			Map<String, String> filterMap)
	{
		// The branch id stays in the path, while the paging request and the filter map are
		// combined into one FilterCustomersDataTablesRequest body.
		String restURL = "https://api.shop-service.example/rest/customer/filter/branch/" + branchId;
		
		FilterCustomersDataTablesRequest filterCustomersDataTablesRequest = new FilterCustomersDataTablesRequest();
		filterCustomersDataTablesRequest.setDataTablesRequest(dataTablesRequest);
		filterCustomersDataTablesRequest.setFilterMap(filterMap);
		
		return restTemplate.postForObject(restURL, filterCustomersDataTablesRequest, DataTablesResponse.class);
	}
}
