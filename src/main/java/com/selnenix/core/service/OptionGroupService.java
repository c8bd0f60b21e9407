/*
 * Fetches, creates and updates option groups on a remote REST service through the RestTemplate set
 * by setRestTemplate.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.OptionGroup;

import org.springframework.web.client.RestTemplate;

public class OptionGroupService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The id is appended to the path, so a null id requests the path ending in "optiongroup/null".
	 */
	public OptionGroup findById(Integer id) {
		String restURL = "https://api.shop-backend.example" + "/rest/optiongroup/" + id;
		return restTemplate.getForObject(restURL, OptionGroup.class);
	}

	public OptionGroup insert(OptionGroup optionGroup) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/optiongroup";
		return restTemplate.postForObject(restURL, optionGroup, OptionGroup.class);
	}

	/**
	 * Update is a POST to a separate path, and it returns the service's version of the group.
	 */
	public OptionGroup update(OptionGroup optionGroup) {
		//post
		String restURL = "https://api.shop-backend.example" + "/rest/optiongroup/update";
		return restTemplate.postForObject(restURL, optionGroup, OptionGroup.class);
	}
}
