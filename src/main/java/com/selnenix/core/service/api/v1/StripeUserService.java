/*
 * Looks up and creates the gateway user record linked to a customer through a remote endpoint,
 * using the RestTemplate set by setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.paymentgateway.StripeUser;
import com.selnenix.core.request.api.v1.CreateStripeUserRequest;
import com.google.gson.Gson;

import org.springframework.web.client.RestTemplate;

public class StripeUserService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public StripeUser findStripeUserByCustomerID(Integer customerID) throws Exception {
		// The customer ID forms the last path segment, so customer 42 gives .../stripeuser/42.
		String restURL = "https://api.storefront.example/api/v1/stripeuser/" + customerID;
		return restTemplate.getForObject(restURL, StripeUser.class);
	}

	public StripeUser createStripeUser(StripeUser stripeUser) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/stripeuser";
		

		final CreateStripeUserRequest createStripeUserRequest = new CreateStripeUserRequest();
		createStripeUserRequest.setStripeUser(stripeUser);
		final Gson gson = new Gson();
		// This Gson JSON is only printed to standard output after a separator line. The printed
		// string itself is not sent, because the POST below hands the envelope object to the
		// RestTemplate to serialize.
		String json = gson.toJson(createStripeUserRequest);
		System.out.println(
				"//////////////////////////");
		System.out.println(json);

		return restTemplate.postForObject(restURL, createStripeUserRequest, StripeUser.class);
	}

}
