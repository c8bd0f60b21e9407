package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * Stripe keys and API version for one branch; the secret key is held as a plain string.
 */
public class Stripe extends Persistable {

	private String publicAPIKey;

	private String secretAPIKey;

	private String apiVersion;

	private Integer branchID;

	/**
	 * @return the branchID
	 */
	public Integer getBranchID() {
		return branchID;
	}

	/**
	 * @param branchID
	 *            the branchID to set
	 */
	public void setBranchID(Integer branchID) {
		this.branchID = branchID;
	}

	/**
	 * @return the publicAPIKey
	 */
	public String getPublicAPIKey() {
		return publicAPIKey;
	}

	/**
	 * @param publicAPIKey
	 *            the publicAPIKey to set
	 */
	public void setPublicAPIKey(String publicAPIKey) {
		this.publicAPIKey = publicAPIKey;
	}

	/**
	 * @return the secretAPIKey
	 */
	public String getSecretAPIKey() {
		return secretAPIKey;
	}

	/**
	 * @param secretAPIKey
	 *            the secretAPIKey to set
	 */
	public void setSecretAPIKey(String secretAPIKey) {
		this.secretAPIKey = secretAPIKey;
	}

	/**
	 * @return the apiVersion
	 */
	public String getApiVersion() {
		return apiVersion;
	}

	/**
	 * @param apiVersion
	 *            the apiVersion to set
	 */
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	@Override
	public boolean equals(Object other) {
		// Equal only when both share a non-null id; the keys are not compared.
		return (other instanceof Stripe) && (getId() != null) && getId().equals(((Stripe) other).getId());
	}

	@Override
	public int hashCode() {
		// Identity hash until an id exists and id-based afterwards, so the value changes on save.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
