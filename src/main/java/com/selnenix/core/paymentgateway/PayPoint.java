package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * PayPoint settings for one branch; sslCb and testStatus are kept as plain strings.
 */
public class PayPoint extends Persistable {

	private String merchant;

	private Integer branchId;

	private String sslCb;

	private String testStatus;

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
	 * @return the merchant
	 */
	public String getMerchant() {
		return merchant;
	}

	/**
	 * @param merchant
	 *            the merchant to set
	 */
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	/**
	 * @return the sslCb
	 */
	public String getSslCb() {
		return sslCb;
	}

	/**
	 * @param sslCb
	 *            the sslCb to set
	 */
	public void setSslCb(String sslCb) {
		this.sslCb = sslCb;
	}

	/**
	 * @return the testStatus
	 */
	public String getTestStatus() {
		return testStatus;
	}

	/**
	 * @param testStatus
	 *            the testStatus to set
	 */
	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	@Override
	public boolean equals(Object other) {
		// Compares only the persisted id; an instance without one is equal to nothing.
		return (other instanceof PayPoint) && (getId() != null) && getId().equals(((PayPoint) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash switches from identity to id-based once an id is set, so avoid hashed
		// collections before saving.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
