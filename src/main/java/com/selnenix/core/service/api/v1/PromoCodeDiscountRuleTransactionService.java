/*
 * Reads and creates promo-code discount rule transactions through a remote REST endpoint, using
 * the RestTemplate that setRestTemplate must supply first. The lookup puts whichever filters are
 * non-null into the query string and turns the returned JSON array into a list. The create call
 * wraps the transaction in a request envelope and posts it.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.request.api.v1.CreatePromoCodeDiscountRuleTransactionRequest;
import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PromoCodeDiscountRuleTransactionService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<PromoCodeDiscountRuleTransaction> findPromoCodeDiscountRuleTransactions(
			Integer promoCodeDiscountRuleID, Integer customerID) throws Exception {
		final StringBuilder restURL = new StringBuilder(
				"https://api.storefront.example/api/v1/promocodediscountruletransactions");
		// LinkedMultiValueMap keeps insertion order, so rule 7 and customer 42 give
		// ?promoCodeDiscountRuleID=7&customerID=42. With both null, the bare collection URL is
		// requested.
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (promoCodeDiscountRuleID != null) {
			params.add("promoCodeDiscountRuleID", String.valueOf(promoCodeDiscountRuleID));
		}
		if (customerID != null) {
			params.add("customerID", String.valueOf(customerID));
		}
		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();
		// Binding to an array type lets the JSON array map directly. Arrays.asList gives a
		// fixed-size list backed by that array, so add or remove on the result throws
		// UnsupportedOperationException.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
				PromoCodeDiscountRuleTransaction[].class));
	}

	public PromoCodeDiscountRuleTransaction createPromoCodeDiscountRuleTransaction(
			PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/promocodediscountruletransactions";

		final CreatePromoCodeDiscountRuleTransactionRequest createPromoCodeDiscountRuleTransactionRequest = new CreatePromoCodeDiscountRuleTransactionRequest();
		createPromoCodeDiscountRuleTransactionRequest.setPromoCodeDiscountRuleTransaction(promoCodeDiscountRuleTransaction);
		
		// The transaction goes inside the envelope rather than as the body itself, and the reply
		// is bound straight back to the transaction type.
		return restTemplate.postForObject(restURL, createPromoCodeDiscountRuleTransactionRequest, PromoCodeDiscountRuleTransaction.class);
	}
}
