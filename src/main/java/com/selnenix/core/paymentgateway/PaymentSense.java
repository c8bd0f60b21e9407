package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * PaymentSense settings for one branch; the key and password are held as plain strings.
 */
public class PaymentSense extends Persistable {

	private String merchanId;

	/**
	 * As a primitive int, an unset branch reads as 0 rather than null.
	 */
	private int branchId;

	private String preSharedKey;

	private String password;

	/**
	 * @return the branchID
	 */
	public int getBranchId() {
		return branchId;
	}

	/**
	 * @param branchId
	 *            the branchID to set
	 */
	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	/**
	 * @return the preSharedKey
	 */
	public String getPreSharedKey() {
		return preSharedKey;
	}

	/**
	 * @param preSharedKey
	 *            the preSharedKey to set
	 */
	public void setPreSharedKey(String preSharedKey) {
		this.preSharedKey = preSharedKey;
	}

	/**
	 * @return the merchanId
	 */
	public String getMerchanId() {
		return merchanId;
	}

	/**
	 * @param merchanId
	 *            the merchanId to set
	 */
	public void setMerchanId(String merchanId) {
		this.merchanId = merchanId;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean equals(Object other) {
		// Compares only the persisted id; the merchant, key and password are ignored, and a null
		// id gives false.
		return (other instanceof PaymentSense) && (getId() != null) && getId().equals(((PaymentSense) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash changes once an id is assigned.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
