package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * PayPal credentials for one branch; clientSecret is held as plain text in this object.
 */
public class PayPal extends Persistable {

	private String accountID;

	private Integer branchID;

	private String clientID;

	private String clientSecret;

	private String environment;

	/**
	 * @return the accountID
	 */
	public String getAccountID() {
		return accountID;
	}

	/**
	 * @param accountID
	 *            the accountID to set
	 */
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	/**
	 * @return the clientID
	 */
	public String getClientID() {
		return clientID;
	}

	/**
	 * @param clientID
	 *            the clientID to set
	 */
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * @return the environment
	 */
	public String getEnvironment() {
		return environment;
	}

	/**
	 * @param environment
	 *            the environment to set
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	/**
	 * @return the clientSecret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * @param clientSecret
	 *            the clientSecret to set
	 */
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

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

	@Override
	public boolean equals(Object other) {
		// Equality rests solely on the persisted id; account, client and branch fields are
		// ignored, and a null id makes equals false.
		return (other instanceof PayPal) && (getId() != null) && getId().equals(((PayPal) other).getId());
	}

	@Override
	public int hashCode() {
		// Before an id exists the identity hash is used, so saving an instance changes its hash
		// code.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}
}
