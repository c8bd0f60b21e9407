package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * SagePay configuration for one branch, covering environment, vendor, transaction and email
 * settings.
 */
public class SagePay extends Persistable {

	/**
	 * Primitive fields default to 0 or false when unset, so an unconfigured branch cannot be told
	 * apart from an explicit zero or false.
	 */
	private int branchId;

	private String env;

	private String vendorName;

	private String currency;

	private String defaultTransactionType;

	private String siteFqdn;

	private String partnerId;

	private boolean displayDebugErrors;

	/**
	 * applyAvsCv2, apply3dSecure, allowGiftAid and sendEmail are stored as ints and passed through
	 * unchanged; no range is checked here.
	 */
	private int applyAvsCv2;

	private int apply3dSecure;

	private int allowGiftAid;

	/**
	 * Held as a plain string and returned by its getter unchanged.
	 */
	private String encryptionPassword;

	private int sendEmail;

	private String vendorEmail;

	private String emailMessage;

	private String accountType;

	private boolean enableClientValidation;

	/**
	 * @return the branchID
	 */
	public int getBranchId() {
		return branchId;
	}

	/**
	 * @param branchId
	 */
	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	public String getEnv() {
		return env;
	}

	/**
	 * @param env
	 */
	public void setEnv(String env) {
		this.env = env;
	}

	public String getVendorName() {
		return vendorName;
	}

	/**
	 * @param vendorName
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * @param currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDefaultTransactionType() {
		return defaultTransactionType;
	}

	/**
	 * @param defaultTransactionType
	 */
	public void setDefaultTransactionType(String defaultTransactionType) {
		this.defaultTransactionType = defaultTransactionType;
	}

	public String getSiteFqdn() {
		return siteFqdn;
	}

	/**
	 * @param siteFqdn
	 */
	public void setSiteFqdn(String siteFqdn) {
		this.siteFqdn = siteFqdn;
	}

	public String getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId
	 */
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public boolean isDisplayDebugErrors() {
		return displayDebugErrors;
	}

	/**
	 * @param displayDebugErrors
	 */
	public void setDisplayDebugErrors(boolean displayDebugErrors) {
		this.displayDebugErrors = displayDebugErrors;
	}

	/**
	 * @return the applyAvsCv2
	 */
	public int getApplyAvsCv2() {
		return applyAvsCv2;
	}

	/**
	 * @param applyAvsCv2
	 *            the applyAvsCv2 to set
	 */
	public void setApplyAvsCv2(int applyAvsCv2) {
		this.applyAvsCv2 = applyAvsCv2;
	}

	/**
	 * @return the apply3dSecure
	 */
	public int getApply3dSecure() {
		return apply3dSecure;
	}

	/**
	 * @param apply3dSecure
	 *            the apply3dSecure to set
	 */
	public void setApply3dSecure(int apply3dSecure) {
		this.apply3dSecure = apply3dSecure;
	}

	/**
	 * @return the allowGiftAid
	 */
	public int getAllowGiftAid() {
		return allowGiftAid;
	}

	/**
	 * @param allowGiftAid
	 *            the allowGiftAid to set
	 */
	public void setAllowGiftAid(int allowGiftAid) {
		this.allowGiftAid = allowGiftAid;
	}

	/**
	 * @return the encryptionPassword
	 */
	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	/**
	 * @param encryptionPassword
	 *            the encryptionPassword to set
	 */
	public void setEncryptionPassword(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}

	/**
	 * @return the sendEmail
	 */
	public int getSendEmail() {
		return sendEmail;
	}

	/**
	 * @param sendEmail
	 *            the sendEmail to set
	 */
	public void setSendEmail(int sendEmail) {
		this.sendEmail = sendEmail;
	}

	/**
	 * @return the vendorEmail
	 */
	public String getVendorEmail() {
		return vendorEmail;
	}

	/**
	 * @param vendorEmail
	 *            the vendorEmail to set
	 */
	public void setVendorEmail(String vendorEmail) {
		this.vendorEmail = vendorEmail;
	}

	/**
	 * @return the emailMessage
	 */
	public String getEmailMessage() {
		return emailMessage;
	}

	/**
	 * @param emailMessage
	 *            the emailMessage to set
	 */
	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return accountType;
	}

	/**
	 * @param accountType
	 *            the accountType to set
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * @return the enableClientValidation
	 */
	public boolean isEnableClientValidation() {
		return enableClientValidation;
	}

	/**
	 * @param enableClientValidation
	 *            the enableClientValidation to set
	 */
	public void setEnableClientValidation(boolean enableClientValidation) {
		this.enableClientValidation = enableClientValidation;
	}

	@Override
	public boolean equals(Object other) {
		// Equality uses only the persisted id, so two configurations with identical settings but
		// no ids are not equal.
		return (other instanceof SagePay) && (getId() != null) && getId().equals(((SagePay) other).getId());
	}

	@Override
	public int hashCode() {
		// The hash moves from identity to id-based once the entity is saved, so re-add it to any
		// hash set afterwards.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
