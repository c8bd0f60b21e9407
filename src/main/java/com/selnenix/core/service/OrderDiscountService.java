/*
 * Manages order discount rules on a remote REST service: lookup by id, create, update, delete, and
 * a paged listing by branch and order type. Each operation is a single call through the shared
 * RestTemplate.
 */
package com.selnenix.core.service;

import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.rule.OrderDiscountRule;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public OrderDiscountRule findById(Integer id) {
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount/" + id;
		return restTemplate.getForObject(restURL, OrderDiscountRule.class);
	}

	/**
	 * Creates the rule with a POST and returns the service's copy of it.
	 */
	public OrderDiscountRule insert(OrderDiscountRule orderDiscountRule) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount";
		return restTemplate.postForObject(restURL, orderDiscountRule, OrderDiscountRule.class);
	}

	public OrderDiscountRule update(OrderDiscountRule orderDiscountRule) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount/update";
		return restTemplate.postForObject(restURL, orderDiscountRule, OrderDiscountRule.class);
	}

	/**
	 * Deletion is a GET with the id in the path, and the service's Boolean reply is returned.
	 */
	public boolean delete(Integer id) {
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}

	/**
	 * The branch id and order type go into the path, while the paging request is sent as the POST
	 * body. The service replies with one page of matching rules.
	 */
	public DataTablesResponse<OrderDiscountRule> findOrderDiscountRulesByBranchIdAndOrderType(Integer branchId, String orderType, DataTablesRequest dataTablesRequest) {
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
}
