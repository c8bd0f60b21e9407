/*
 * Computes promo-code discounts for an order from a branch's rules, either remotely or locally.
 * The overload taking (Branch, CustomerOrder) posts both to a remote endpoint and returns the
 * order from the reply. The one taking (CustomerOrder, Branch) walks the branch's rules and
 * returns a discount value, stopping at the first rule that qualifies, so rule order decides the
 * result.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculatePromoCodeDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.PromoCodeDiscountRule;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

public class PromoCodeDiscountRuleService {
    
    private RestTemplate restTemplate;
    
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public CustomerOrder calculatePromoCodeDiscounts(Branch branch, CustomerOrder customerOrder) {
        CalculatePromoCodeDiscountsDTO calculatePromoCodeDiscountsDTO = new CalculatePromoCodeDiscountsDTO();
        calculatePromoCodeDiscountsDTO.setBranch(branch);
        calculatePromoCodeDiscountsDTO.setCustomerOrder(customerOrder);
        String restURL = "https://api.takeaway-platform.example/rest/promocodediscount-rule/calculate-promocode-discount";
        return restTemplate.postForObject(restURL, calculatePromoCodeDiscountsDTO, CustomerOrder.class);
    }
    
	/**
	 * Returns 0.00 when the branch has no rules or none qualify; a rule with a null payment type,
	 * subtotal, discount or promo code is skipped.
	 */
	public double calculatePromoCodeDiscounts(CustomerOrder customerOrder, Branch branch) {
		if(branch.getPromoCodeDiscountRules() != null && branch.getPromoCodeDiscountRules().size() > 0) {
			String paymentType = customerOrder.getPaymentType();
			BigDecimal amount = customerOrder.getAmount();
			for (PromoCodeDiscountRule dict : branch.getPromoCodeDiscountRules()) {
				String dcPaymentType = dict.getPaymentType();
				BigDecimal dcSubTotal = dict.getSubTotal();
				int dcChargeMode = dict.getChargeMode();
				BigDecimal dcDiscount = dict.getDiscount();
				String dcPromoCode = dict.getPromoCode();
				// Check Mandatory Params
				if(dcPaymentType != null && dcSubTotal != null && dcDiscount != null && dcPromoCode != null) {
					// Check Payment Type
					if(dcPaymentType.equals(paymentType)) {
						// Check Amount
						if(dcChargeMode == 1) { // All
							// Mode 1 returns the rule's discount as a fixed amount once the order
							// reaches the subtotal, whatever promo code the order carries.
							if(amount.doubleValue() >= dcSubTotal.doubleValue()) {
								return dcDiscount.doubleValue(); //Override Discount Amount								
							}
						} else if(dcChargeMode == 2) { // Matched Only
							// When reached, the order's own promo code is stripped of all
							// whitespace in place, so the change persists even if the codes then
							// differ; for example " ab 12 " becomes "ab12".
							if(amount.doubleValue() >= dcSubTotal.doubleValue() && customerOrder.getPromoCode() != null) {
								// Now Check PromoCode
								customerOrder.setPromoCode(customerOrder.getPromoCode().replaceAll ("\\s",""));
								dcPromoCode = dcPromoCode.replaceAll ("\\s","");
								// Matched Promo Code Irrespective of Upper or Lower Case
								if(customerOrder.getPromoCode().toUpperCase().equals(dcPromoCode.toUpperCase())) {
									// Mode 2 treats the discount as a rate: an amount of 20.00
									// with a discount of 0.10 returns 2.0.
									return amount.doubleValue() * dcDiscount.doubleValue();
								}
							}							
						}
					}
				}
			}
			return 0.00;
		} else {
			return 0.00;
		}
	}
    
}
