package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * Spreedly settings for one branch: gateway token, environment key, access secret and gateway
 * type.
 */
public class Spreedly extends Persistable {

	/**
	 * A boxed Integer, so an unset branch is null, unlike the int branch ids in Nochex,
	 * PaymentSense and SagePay.
	 */
	private Integer branchId;

	private String paymentGatewayToken;

	private String environmentKey;

	private String accessSecret;

	private String gatewayType;

	/**
	 * @return the branchID
	 */
	public Integer getBranchId() {
		return branchId;
	}

	/**
	 * @param branchId
	 *            the branchID to set
	 */
	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	/**
	 * @return the paymentGatewayToken
	 */
	public String getPaymentGatewayToken() {
		return paymentGatewayToken;
	}

	/**
	 * @param paymentGatewayToken
	 *            the paymentGatewayToken to set
	 */
	public void setPaymentGatewayToken(String paymentGatewayToken) {
		this.paymentGatewayToken = paymentGatewayToken;
	}

	/**
	 * @return the environmentKey
	 */
	public String getEnvironmentKey() {
		return environmentKey;
	}

	/**
	 * @param environmentKey
	 *            the environmentKey to set
	 */
	public void setEnvironmentKey(String environmentKey) {
		this.environmentKey = environmentKey;
	}

	/**
	 * @return the accessSecret
	 */
	public String getAccessSecret() {
		return accessSecret;
	}

	/**
	 * @param accessSecret
	 *            the accessSecret to set
	 */
	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	/**
	 * @return the gatewayType
	 */
	public String getGatewayType() {
		return gatewayType;
	}

	/**
	 * @param gatewayType
	 *            the gatewayType to set
	 */
	public void setGatewayType(String gatewayType) {
		this.gatewayType = gatewayType;
	}

	@Override
	public boolean equals(Object other) {
		// Only the persisted id is compared; tokens and keys play no part, and a null id makes
		// equals false.
		return (other instanceof Spreedly) && (getId() != null) && getId().equals(((Spreedly) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash depends on the id, so it changes when the entity is first saved.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
