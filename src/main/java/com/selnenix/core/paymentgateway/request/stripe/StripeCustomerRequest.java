/*
 * Bundles the values for creating or updating a Stripe customer: the email, a card token, the
 * app's customer and branch ids, the Stripe customer id and a default source. All six fields have
 * plain getters and setters with no checks, and this class makes none of them required.
 */
package com.selnenix.core.paymentgateway.request.stripe;

/**
 * A Stripe customer to create or update for a customer of a branch. It is sent with Gson, so the
 * field names are the JSON names.
 */
public class StripeCustomerRequest {

    private String email;
    private String token;
    private Integer customerID;
    private Integer branchID;
    /**
     * The provider's String id, matching StripeCustomer.getId and StripeUser.getStripeCustomerId,
     * as opposed to the app's Integer customerID.
     */
    private String stripeCustomerID;
    private String defaultSource;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Integer customerID) {
        this.customerID = customerID;
    }

    public Integer getBranchID() {
        return branchID;
    }

    public void setBranchID(Integer branchID) {
        this.branchID = branchID;
    }

    public String getStripeCustomerID() {
        return stripeCustomerID;
    }

    public void setStripeCustomerID(String stripeCustomerID) {
        this.stripeCustomerID = stripeCustomerID;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }
}
