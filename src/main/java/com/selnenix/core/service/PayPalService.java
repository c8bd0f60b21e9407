/*
 * Passes a payment request to the backend's versioned paypal endpoint by POST and returns the
 * backend's reply, with no checks made locally.
 */
package com.selnenix.core.service;

import com.selnenix.core.request.CreatePayPalPaymentRequest;
import com.selnenix.core.response.PayPalPaymentResponse;

import org.springframework.web.client.RestTemplate;

public class PayPalService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PayPalPaymentResponse verifyPayPalPayment(CreatePayPalPaymentRequest createPayPalPaymentRequest) throws Exception {
		String restURL = "https://api.shop-backend.example" + "/api/v1" + "/paypal";
		return restTemplate.postForObject(restURL, createPayPalPaymentRequest, PayPalPaymentResponse.class);
	}

}
