package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * Settings for one branch's Nochex gateway, identified by its persisted id.
 */
public class Nochex extends Persistable {

	private String merchantId;

	private int branchId;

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
	 * @return the merchantID
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * @param merchantId
	 *            the merchantID to set
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	@Override
	public boolean equals(Object other) {
		// Equal only with a non-null matching id, so unsaved instances never compare equal.
		return (other instanceof Nochex) && (getId() != null) && getId().equals(((Nochex) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash changes when an id is assigned, which moves the object within any hash set
		// holding it.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
