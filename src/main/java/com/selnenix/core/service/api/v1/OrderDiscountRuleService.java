/*
 * Fetches order discount rules from the v1 API. Each non-null filter becomes a query parameter,
 * and the built URI passes through CommonUtil.getDecodeUrl before the GET.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.rule.OrderDiscountRule;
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
 * Calling the API will generate the following modules: Get Order Discount Rules
 */

public class OrderDiscountRuleService {
	/**
	 * Must be set through setRestTemplate before findOrderDiscountRules runs.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * <p>
	 * Get OrderDiscountRules 
	 * <p>
	 * @param orderType 
	 * @param branchID 
	 * @param active 
	 * @param archive
	 * @return the OrderDiscountRules matching the given filters
	 */
	public Collection<OrderDiscountRule> findOrderDiscountRules(String orderType, Integer branchID, 
			Integer active, Integer archive){
		StringBuilder restURL = new StringBuilder("https://api.shop-platform.example/api/v1/orderdiscountrules");		
		// LinkedMultiValueMap keeps insertion order, so parameters appear as branchID, ordertype,
		// active, archive; branchID 5 and active 1 give ?branchID=5&active=1.
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		// Only null is skipped here, so an empty orderType is still sent, as ordertype= under the
		// lowercase key.
		if (orderType != null) {
			params.add("ordertype", orderType);
		}
		if (active != null){
			params.add("active", String.valueOf(active));
		}
		if (archive != null){
			params.add("archive", String.valueOf(archive));
		}
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL.toString())
				.queryParams(params)
				.build();
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), OrderDiscountRule[].class));
	}
}
