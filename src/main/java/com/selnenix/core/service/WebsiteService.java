/*
 * Looks up the Website record for a server name by posting the name as the request body to a
 * remote endpoint through the shared RestTemplate.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Website;

import org.springframework.web.client.RestTemplate;

public class WebsiteService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
		
	public Website getWebsite(String serverName) {
		String restURL = "https://api.menuapp.example/rest/website/servername";
		return restTemplate.postForObject(restURL, serverName, Website.class);
	}
}
