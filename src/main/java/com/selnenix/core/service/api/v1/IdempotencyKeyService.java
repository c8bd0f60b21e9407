/*
 * Sends requests to the idempotency-key endpoint of the v1 API through a RestTemplate that must be
 * injected first. One method posts a new key inside a request envelope and returns the stored key.
 * The other lists a customer's keys using a query string.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.paymentgateway.request.IdempotencyKeyRequest;
import com.selnenix.core.request.api.v1.CreateIdempotencyKeyRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <p>
 *	Calling the API will generate the following modules: Get IdempotencyKeys 
 *	and Create IdempotencyKey
 */

public class IdempotencyKeyService {
	/**
	 * Injected through setRestTemplate; both methods use it directly, so calling either one before
	 * the setter throws NullPointerException.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * <p>
	 * Create IdempotencyKey
	 * <p>
	 * @param idempotencyKeyRequest
	 * @return
	 */
	public IdempotencyKey createIdempotencyKey(IdempotencyKeyRequest idempotencyKeyRequest) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/idempotencykeys";
		CreateIdempotencyKeyRequest createIdempotencyKeyRequest = new CreateIdempotencyKeyRequest();
		// The caller's request is sent nested inside this envelope, not as the body itself.
		createIdempotencyKeyRequest.setIdempotencyKeyRequest(idempotencyKeyRequest);
		return restTemplate.postForObject(restURL, createIdempotencyKeyRequest, IdempotencyKey.class);
	}

	/**
	 * <p>
	 * Get IdempotencyKeys
	 * <p>
	 * @param customerID
	 * @return
	 */
	public Collection<IdempotencyKey> findIdempotencyKeys(Integer customerID) throws Exception{
		String restURL = "https://api.shop-platform.example/api/v1/idempotencykeys";	
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// This parameter is always added, and String.valueOf turns a null customerID into the text
		// null, giving ?customerID=null; an id of 42 gives ?customerID=42.
		params.add("customerID", String.valueOf(customerID));
		UriComponents uriComponents = UriComponentsBuilder
				.fromHttpUrl(restURL)
				.queryParams(params)
				.build();
		IdempotencyKey[] idempotencyKeys = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), IdempotencyKey[].class);
		// A null result from getForObject becomes an empty LinkedList. Otherwise Arrays.asList
		// returns a fixed-size list backed by the array, so callers cannot add to it.
		return idempotencyKeys == null ? new LinkedList<>() : Arrays.asList(idempotencyKeys);
	}
}
