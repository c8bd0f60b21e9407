package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.request.api.v1.CreateOneSignalCredentialsRequest;
import com.selnenix.core.request.api.v1.UpdateOneSignalCredentialsRequest;

import org.springframework.web.client.RestTemplate;

/**
 * <p>
 * Calling the API will generate the following modules: Get OneSignalCredentials
 * By ID, Add OneSignalCredentials, Delete OneSignalCredentials By ID and Update
 * OneSignalCredentials
 */
public class OneSignalCredentialsService {


	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * <p>
	 * Get OneSignalCredentials By ID
	 * <p>
	 * @param oneSignalCredentialsID
	 * @return
	 */
	public OneSignalCredentials findOneSignalCredentialsByID(Integer oneSignalCredentialsID) {
		// A null ID produces the path segment "null".
		String restURL = "https://api.shop-platform.example/api/v1/onesignalcredentials/"+ oneSignalCredentialsID;
		return restTemplate.getForObject(restURL, OneSignalCredentials.class);
	}
	
	/**
	 * <p>
	 * Add OneSignalCredentials
	 * <p>
	 * @param oneSignalCredentials
	 * @return
	 */
	public OneSignalCredentials createOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {
		String restURL = "https://api.shop-platform.example/api/v1/onesignalcredentials";
		CreateOneSignalCredentialsRequest createOneSignalCredentialsRequest = new CreateOneSignalCredentialsRequest();
		createOneSignalCredentialsRequest.setOneSignalCredentials(oneSignalCredentials);
		// The credentials are wrapped in a request object rather than posted directly.
		return restTemplate.postForObject(restURL, createOneSignalCredentialsRequest, OneSignalCredentials.class);
	}
	
	/**
	 * <p>
	 * Delete OneSignalCredentials By ID
	 * <p>
	 * @param oneSignalCredentialsID
	 */
	public void deleteOneSignalCredentialsByID(Integer oneSignalCredentialsID) {
		String restURL = "https://api.shop-platform.example/api/v1/onesignalcredentials/" + oneSignalCredentialsID;
		// No response is read; failures surface only as exceptions from RestTemplate.
		restTemplate.delete(restURL);		
	}
	
	/**
	 * <p>
	 * Update OneSignalCredentials
	 * <p>
	 * @param oneSignalCredentials
	 */
	public void updateOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {
		String restURL = "https://api.shop-platform.example/api/v1/onesignalcredentials";
		UpdateOneSignalCredentialsRequest updateOneSignalCredentialsRequest = new UpdateOneSignalCredentialsRequest();
		updateOneSignalCredentialsRequest.setOneSignalCredentials(oneSignalCredentials);
		// The update goes to the collection URL, so the credentials object must carry its own ID;
		// the class argument is used only as a URI variable.
		restTemplate.put(restURL, updateOneSignalCredentialsRequest, OneSignalCredentials.class);		
	}
}
