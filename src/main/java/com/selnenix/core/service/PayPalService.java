package com.selnenix.core.service;

import com.selnenix.core.request.CreatePayPalPaymentRequest;
import com.selnenix.core.response.PayPalPaymentResponse;
import com.google.gson.Gson;

import org.springframework.web.client.RestTemplate;

public class PayPalService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The request is serialised once with Gson for the console and again by RestTemplate for
	 * sending, so the two renderings can differ.
	 */
	public PayPalPaymentResponse verifyPayPalPayment(CreatePayPalPaymentRequest createPayPalPaymentRequest) throws Exception {
		String restURL = "https://api.shop-backend.example" + "/api/v1" + "/paypal";
		Gson gson = new Gson();
		String json = gson.toJson(createPayPalPaymentRequest);
		System.out.println("//////////////////////////");
		// Prints the full payment request to standard output on every call.
		System.out.println(json);
		return restTemplate.postForObject(restURL, createPayPalPaymentRequest, PayPalPaymentResponse.class);
	}

}
