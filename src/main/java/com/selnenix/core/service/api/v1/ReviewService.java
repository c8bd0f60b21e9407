/*
 * Wraps the remote review endpoints for counting, average score, lookup by ID, paged listing,
 * create, delete and update, all issued through the RestTemplate set by setRestTemplate. Read
 * calls put optional filters into the query string and bind the reply to a number, a review or an
 * array of reviews. Writes send either a caller-built create request or an update envelope that
 * this class builds around the review.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.api.v1.CreateReviewRequest;
import com.selnenix.core.request.api.v1.UpdateReviewRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ReviewService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Integer countReviews(Integer branchID) throws Exception {
		final StringBuilder restURL = new StringBuilder("https://api.storefront.example/api/v1/reviews/count");
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		// With branchID null, no parameter is added and the bare count URL is requested.
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}

		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();

		return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
	}

	public double calculateAverageScore(Integer branchID) throws Exception {
		final StringBuilder restURL = new StringBuilder("https://api.storefront.example/api/v1/reviews/averagescore");
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}

		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();

		// The body is bound to double and returned unboxed. With no branchID, the plain
		// averagescore URL is called.
		return restTemplate.getForObject(uriComponents.toUri(), double.class);
	}

	public Review findReviewByID(Integer reviewID) {
		// The ID is concatenated into the path, so 15 gives .../reviews/15, and no query
		// parameters are sent.
		final String restURL = "https://api.storefront.example/api/v1/reviews/" + reviewID;
		return restTemplate.getForObject(restURL, Review.class);
	}

	public Collection<Review> findReviews(Integer offset, Integer limit, Integer companyID, Integer branchID)
			throws Exception {
		final StringBuilder restURL = new StringBuilder("https://api.storefront.example/api/v1/reviews");
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		// Offset and limit are added on every call, before the optional filters. For example,
		// offset 0, limit 20 and branch 3 give ?offset=0&limit=20&branchID=3.
		params.add("offset", String.valueOf(offset));
		params.add("limit", String.valueOf(limit));

		if (companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}

		final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL.toString()).queryParams(params)
				.build();

		// The result is a fixed-size list backed by the returned array.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Review[].class));
	}

	public Review insert(final CreateReviewRequest createReviewRequest) throws Exception {
		String restURL = "https://api.storefront.example/api/v1/reviews";
		// Unlike update, the caller builds the request envelope, and it is posted as given.
		return restTemplate.postForObject(restURL, createReviewRequest, Review.class);
	}

	public void delete(final Integer id) {
		String restURL = "https://api.storefront.example/api/v1/reviews/" + id;
		// The ID is the last path segment, as in lookup, and RestTemplate.delete returns nothing.
		restTemplate.delete(restURL);
	}

	public void update(final Review review) {
		String restURL = "https://api.storefront.example/api/v1/reviews";

		final UpdateReviewRequest updateReviewRequest = new UpdateReviewRequest();
		updateReviewRequest.setReview(review);
		// RestTemplate.put returns no body, so the stored review is not handed back to the caller.
		restTemplate.put(restURL, updateReviewRequest, Review.class);
	}
}
