/*
 * Holds a customer's profile, login data, consent flags and links to company and branch as plain
 * mutable fields with no checks. Collections are kept by reference as given, so callers share them
 * rather than receiving copies. Identity follows the Persistable id, with the added rule that an
 * object always equals itself even before it has an id.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * A customer of a company. Branch and company are referenced by id only; the addresses and push
 * credentials are held without a reference back to the customer, so the whole object can be
 * written as JSON. The marketing flags are boxed and may be null until set.
 */
public class Customer extends Persistable {

    private String firstName;
    private String lastName;
    /**
     * Nothing here checks the format or uniqueness of the email.
     */
    private String email;
    /**
     * Stored and returned exactly as set, next to salt; this class does no hashing or comparison
     * itself.
     */
    private String password;
    private String salt;
    private String phone;
    /**
     * Boxed Booleans have three states, so callers must test for null before unboxing or a
     * NullPointerException follows.
     */
    private Boolean promotionEmail;
    private Boolean promotionSms;
    private Boolean receivePushNotification;
    /**
     * Kept as text; no parsing or validation happens here.
     */
    private String ipAddress;
    /**
     * A string, not a date type, so its format is whatever the setter received.
     */
    private String registrationDate;
    private String customerType;
    private String language;
    private String country;
    /**
     * Boxed ids, so either may be null; no object is loaded, and nothing checks that the branch
     * belongs to the company.
     */
    private Integer companyId;
    private Integer branchId;
    /**
     * Stored as given, not copied; a null collection stays null rather than becoming an empty one.
     */
    private Collection<Address> addresses;
    private Collection<OneSignalCredentials> oneSignalCredentials;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getPromotionEmail() {
        return promotionEmail;
    }

    public void setPromotionEmail(Boolean promotionEmail) {
        this.promotionEmail = promotionEmail;
    }

    public Boolean getPromotionSms() {
        return promotionSms;
    }

    public void setPromotionSms(Boolean promotionSms) {
        this.promotionSms = promotionSms;
    }

    public Boolean getReceivePushNotification() {
        return receivePushNotification;
    }

    public void setReceivePushNotification(Boolean receivePushNotification) {
        this.receivePushNotification = receivePushNotification;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Collection<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(Collection<Address> addresses) {
        this.addresses = addresses;
    }

    public Collection<OneSignalCredentials> getOneSignalCredentials() {
        return oneSignalCredentials;
    }

    public void setOneSignalCredentials(Collection<OneSignalCredentials> oneSignalCredentials) {
        this.oneSignalCredentials = oneSignalCredentials;
    }

    @Override
    public boolean equals(Object other) {
        // Unlike the other entities, this first checks this == other, so an unsaved customer still
        // equals itself; otherwise only the ids decide, and a null id gives false.
        return this == other || other instanceof Customer && getId() != null && getId().equals(((Customer) other).getId());
    }

    @Override
    public int hashCode() {
        // Class hash plus id hash, or the inherited hash while the id is null, so the value
        // changes when an id is first set.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
