/*
 * Works out order discounts in two ways. One overload asks a remote service to apply the branch's
 * discounts and returns the order the service sends back. The other computes a discount amount
 * locally from the rules attached to the branch.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculateDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.OrderDiscountRule;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountRuleService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public CustomerOrder calculateDiscounts(Branch branch, CustomerOrder customerOrder) {
		CalculateDiscountsDTO calculateDiscountsDTO = new CalculateDiscountsDTO();
		calculateDiscountsDTO.setBranch(branch);
		calculateDiscountsDTO.setCustomerOrder(customerOrder);
		String restURL = "https://api.shop-backend.example" + "/rest/orderdiscount-rule/calculate-discounts";
		return restTemplate.postForObject(restURL, calculateDiscountsDTO, CustomerOrder.class);
	}

	/**
	 * Walks the branch's rules in list order and returns at the first rule that has a non-null
	 * order type, subtotal and discount, matches the order's type, and has a subtotal the order
	 * amount reaches. With amount 50 and a rule subtotal of 40, mode 1 with discount 3 gives 3.0,
	 * and mode 2 with discount 0.1 gives 5.0. Rules with any other charge mode are skipped, and no
	 * match gives 0.0.
	 */
	public double calculateDiscounts(CustomerOrder customerOrder, Branch branch) {
		if (branch.getOrderDiscountRules()==null || branch.getOrderDiscountRules().size()<=0) {
			return 0.0;
		}
		String orderType = customerOrder.getOrderType();
		BigDecimal amount = customerOrder.getAmount();
		for (OrderDiscountRule dict : branch.getOrderDiscountRules()) {
			String dcOrderType = dict.getOrderType();
			BigDecimal dcSubTotal = dict.getSubTotal();
			int dcChargeMode = dict.getChargeMode();
			BigDecimal dcDiscount = dict.getDiscount();
			if (dcOrderType != null && dcSubTotal != null && dcDiscount != null) {
				if (dcOrderType.equals(orderType)) {
					// mode 1: fixed discount, mode 2: discount as a factor of the amount
					if (dcChargeMode == 1) {
						if (amount.doubleValue() >= dcSubTotal.doubleValue()) {
							return dcDiscount.doubleValue();
						}
					} else if (dcChargeMode == 2) {
						if (amount.doubleValue() >= dcSubTotal.doubleValue()) {
							return amount.doubleValue() * dcDiscount.doubleValue();
						}
					}
				}
			}
		}
		return 0.0;
	}
}
