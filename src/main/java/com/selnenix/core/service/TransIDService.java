/*
 * Asks a remote endpoint to create a new transaction id, posting the time zone as the request body
 * and returning the reply text.
 */
package com.selnenix.core.service;

import org.springframework.web.client.RestTemplate;

public class TransIDService {
	
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public String insertNewTransaction(String timeZone) throws Exception{
		String restURL = "https://api.menuapp.example/rest/transid/new/old";
		return restTemplate.postForObject(restURL, timeZone, String.class);
	}
}
