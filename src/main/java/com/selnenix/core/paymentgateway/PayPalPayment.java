package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * Records a PayPal payment id against a customer order and branch.
 */
public class PayPalPayment extends Persistable {

	private String paymentID;

	private Integer customerOrderID;

	private Integer branchID;

	/**
	 * @return the paymentID
	 */
	public String getPaymentID() {
		return paymentID;
	}

	/**
	 * @param paymentID
	 *            the paymentID to set
	 */
	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}

	/**
	 * @return the customerOrderID
	 */
	public Integer getCustomerOrderID() {
		return customerOrderID;
	}

	/**
	 * @param customerOrderID
	 *            the customerOrderID to set
	 */
	public void setCustomerOrderID(Integer customerOrderID) {
		this.customerOrderID = customerOrderID;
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
		// Two records with the same paymentID but no ids are not equal; only a non-null shared id
		// counts.
		return (other instanceof PayPalPayment) && (getId() != null) && getId().equals(((PayPalPayment) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash depends on the id, so it shifts when the record is first saved.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}
}
