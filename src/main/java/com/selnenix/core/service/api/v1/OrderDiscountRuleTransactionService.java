/*
 * Reads and creates order discount rule transactions over the v1 API through an injected
 * RestTemplate. The lookup builds a query string from optional filters and passes the URI through
 * CommonUtil.getDecodeUrl before a GET that maps the JSON array to transactions. Creation wraps
 * the transaction in a request envelope, POSTs it and returns the object read from the response.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.request.api.v1.CreateOrderDiscountRuleTransactionRequest;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <p>
 * Calling the API will generate the following modules: Get Order Discount Rule Transactions and
 * Create Order Discount Rule Transaction
 */

public class OrderDiscountRuleTransactionService {
	
	/**
	 * Set through setRestTemplate; both methods use it without a null check.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * <p>
	 * Get OrderDiscountRuleTransactions 
	 * <p>
	 * @param orderDiscountRuleID 
	 * @param customerID
	 * @return the OrderDiscountRuleTransactions matching the given filters
	 */
	public Collection<OrderDiscountRuleTransaction> findOrderDiscountRuleTransactions(Integer orderDiscountRuleID, 
			Integer customerID) throws Exception{
		StringBuilder restURL = new StringBuilder("https://api.shop-platform.example/api/v1/orderdiscountruletransactions");		
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// Each filter is added only when non-null. With both null the GET goes to the bare
		// collection URL, while rule 7 and customer 42 give ?orderDiscountRuleID=7&customerID=42.
		if (orderDiscountRuleID != null) {
			params.add("orderDiscountRuleID", String.valueOf(orderDiscountRuleID));
		}
		if (customerID != null) {
			params.add("customerID", String.valueOf(customerID));
		}
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL.toString())
				.queryParams(params)
				.build();
		// Arrays.asList returns a fixed-size list backed by the response array, so callers cannot
		// add or remove entries.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), OrderDiscountRuleTransaction[].class));
	}	
	
	/**
	 * <p>
	 * Create Order Discount Rule Transaction 
	 * <p>
	 * @param orderDiscountRuleTransaction
	 * @return
	 * @throws Exception
	 */
	public OrderDiscountRuleTransaction createOrderDiscountRuleTransaction(OrderDiscountRuleTransaction orderDiscountRuleTransaction) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/orderdiscountruletransactions";
		CreateOrderDiscountRuleTransactionRequest createOrderDiscountRuleTransactionRequest = 
				new CreateOrderDiscountRuleTransactionRequest();
		createOrderDiscountRuleTransactionRequest.setOrderDiscountRuleTransaction(orderDiscountRuleTransaction);
		// The result is a new object read from the response body, so what the server stored is
		// seen there, not on the argument passed in.
		return restTemplate.postForObject(restURL, createOrderDiscountRuleTransactionRequest, 
				OrderDiscountRuleTransaction.class);
	}
}
