/*
 * Forwards payment-gateway operations (ephemeral keys, customer cards, customers and charges) to a
 * remote API. Key and card calls go through the injected RestTemplate, so setRestTemplate must be
 * called before them. Customer create, customer update and charge creation instead serialize their
 * envelope with Gson, send it through an Apache HttpClient built per call, read the whole body as
 * text and parse it with Gson. Each caller request is first wrapped in its matching envelope type.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.EphemeralKey;
import com.selnenix.core.model.ExternalAccount;
import com.selnenix.core.model.ExternalAccountCollection;
import com.selnenix.core.model.StripeCustomer;
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerCardRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.request.api.v1.CreateStripeChargeRequest;
import com.selnenix.core.request.api.v1.CreateStripeCustomerCardRequest;
import com.selnenix.core.request.api.v1.CreateStripeCustomerKeyRequest;
import com.selnenix.core.request.api.v1.CreateStripeCustomerRequest;
import com.selnenix.core.request.api.v1.UpdateStripeCustomerRequest;
import com.selnenix.core.util.CommonUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class StripeService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public EphemeralKey createCustomerKeyWithAPIVersion(
			final CreateStripeCustomerKeyRequest createStripeCustomerKeyRequest) {
		String restURL = "https://api.storefront.example/api/v1/stripe/ephemeral-keys";
		// The caller's request is posted unchanged, and the reply is bound to EphemeralKey.
		return restTemplate.postForObject(restURL, createStripeCustomerKeyRequest, EphemeralKey.class);
	}

	public ExternalAccount createCustomerCards(final String stripeCustomerID,
			final StripeCustomerCardRequest stripeCustomerCardRequest) throws Exception {
		// The customer ID goes into the path. Creating and listing cards share the URL
		// .../customers/{id}/sources and differ only in POST versus GET.
		String restURL = "https://api.storefront.example/api/v1/stripe/customers/" + stripeCustomerID + "/sources";
		final CreateStripeCustomerCardRequest createStripeCustomerCardRequest = new CreateStripeCustomerCardRequest();
		createStripeCustomerCardRequest.setStripeCustomerCardRequest(stripeCustomerCardRequest);

		return restTemplate.postForObject(restURL, createStripeCustomerCardRequest, ExternalAccount.class);
	}

	public ExternalAccountCollection findCustomerCards(final String stripeCustomerID, Integer branchID, String object,
			Integer limit) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/stripe/customers/" + stripeCustomerID + "/sources";
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}

		// hasText skips null, empty and whitespace-only values, so an object of "  " adds no
		// parameter.
		if (StringUtils.hasText(object)) {
			params.add("object", String.valueOf(object));
		}

		if (limit != null) {
			params.add("limit", String.valueOf(limit));
		}

		// Parameters keep the order they were added. Branch 2, object "card" and limit 10 give
		// ?branchID=2&object=card&limit=10.
		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();

		return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
				ExternalAccountCollection.class);
	}

	public void deleteCustomerCards(final String stripeCustomerID, final String cardID, Integer branchID)
			throws Exception {
		// The card ID follows /sources/, so customer A and card B target
		// .../customers/A/sources/B, with branchID appended only when given.
		final StringBuilder restURL = new StringBuilder(
				"https://api.storefront.example/api/v1/stripe/customers/" + stripeCustomerID + "/sources/" + cardID);
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}

		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();
		restTemplate.delete(CommonUtil.getDecodeUrl(uriComponents.toUri()));
	}

	public String createStripeCustomer(final StripeCustomerRequest stripeCustomerRequest) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/stripe/customers";

		CreateStripeCustomerRequest createStripeCustomerRequest = new CreateStripeCustomerRequest();
		createStripeCustomerRequest.setStripeCustomerRequest(stripeCustomerRequest);

		final Gson gson = new Gson();
		// The serialized envelope is the entire request body.
		final String jsonDataPost = gson.toJson(createStripeCustomerRequest);

		// A new client is built on each call and closed once the response has been read.
		final CloseableHttpClient client = HttpClientBuilder.create().build();

		HttpPost post = new HttpPost(restURL);
		post.setHeader("Content-Type", "application/json");

		// The entity encodes the text as UTF-8 bytes to match the reader used on the response.
		StringEntity entity = new StringEntity(jsonDataPost, "UTF-8");
		post.setEntity(entity);

		StringBuffer result = new StringBuffer();
		// Try-with-resources closes the reader and then the response, in reverse order. Only after
		// that does finally close the client, so the response is released before its client shuts
		// down.
		try (CloseableHttpResponse response = client.execute(post);
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"))) {
			String line = "";
			// readLine drops line terminators, so a multi-line body is joined into one string.
			// JSON parsing is unaffected because newlines between tokens are only whitespace.
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		} finally {
			client.close();
		}
		System.out.println(result);

		Map<String, Object> map;
		String stripeCustomerId;
		// The body is parsed into a generic map and only the top-level "id" is returned. If the
		// reply has no id, the method returns null.
		map = new Gson().fromJson(String.valueOf(result), Map.class);
		stripeCustomerId = (String) map.get("id");
		return stripeCustomerId;
	}

	public StripeCustomer updateStripeCustomer(final StripeCustomerRequest stripeCustomerRequest) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/stripe/customers";

		final UpdateStripeCustomerRequest updateStripeCustomerRequest = new UpdateStripeCustomerRequest();
		updateStripeCustomerRequest.setStripeCustomerRequest(stripeCustomerRequest);

		final Gson gson = new Gson();
		final String jsonDataPost = gson.toJson(updateStripeCustomerRequest);

		// The flow is the same as create, but this is a PUT to the same customers URL. The whole
		// reply is bound to StripeCustomer instead of being reduced to its ID.
		final CloseableHttpClient client = HttpClientBuilder.create().build();

		HttpPut put = new HttpPut(restURL);
		put.setHeader("Content-Type", "application/json");

		StringEntity entity = new StringEntity(jsonDataPost, "UTF-8");
		put.setEntity(entity);

		StringBuffer result = new StringBuffer();
		try (CloseableHttpResponse response = client.execute(put);
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"))) {
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		} finally {
			client.close();
		}
		System.out.println(result);

		return new Gson().fromJson(String.valueOf(result), StripeCustomer.class);
	}

	/**
	 * Unlike its siblings, this method declares only IOException, so Gson parse failures surface
	 * as unchecked exceptions.
	 */
	public Map<String, Object> createCharges(final StripeChargeRequest stripeChargeRequest) throws IOException {
		String restURL = "https://api.storefront.example/api/v1/stripe/charges";

		final CreateStripeChargeRequest createStripeChargeRequest = new CreateStripeChargeRequest();
		createStripeChargeRequest.setStripeChargeRequest(stripeChargeRequest);

		final Gson gson = new Gson();
		final String jsonDataPost = gson.toJson(createStripeChargeRequest);

		final CloseableHttpClient client = HttpClientBuilder.create().build();

		HttpPost post = new HttpPost(restURL);
		post.setHeader("Content-Type", "application/json");

		StringEntity entity = new StringEntity(jsonDataPost, "UTF-8");
		post.setEntity(entity);

		StringBuffer result = new StringBuffer();
		try (CloseableHttpResponse response = client.execute(post);
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"))) {
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		} finally {
			client.close();
		}
		System.out.println(result);

		// Gson turns a JSON object parsed as Map into nested maps and lists, and every number
		// becomes a Double. For example, an amount of 500 reads back as 500.0.
		return new Gson().fromJson(String.valueOf(result), Map.class);
	}
}
