/*
 * Carries the values sent to charge a saved Stripe customer: amount and currency, the branch,
 * customer and order ids, a date and time zone, a description and name, the Stripe customer id and
 * an idempotency key. Every field except token has a setter that stores the value unchanged.
 * Because the field names are the JSON keys, renaming a field, or changing its letter case as in
 * branchID, changes what the receiver sees.
 */
package com.selnenix.core.paymentgateway.request.stripe;

/**
 * A charge of a Stripe customer's default card. The amount is a whole number of the currency's
 * smallest unit as text, for example "1234" for 12.34; currency is the ISO code of the company.
 * It is sent with Gson, so the field names are the JSON names. The token is never set by the app
 * and stays null.
 */
public class StripeChargeRequest {

    /**
     * For a two-decimal currency, 5.00 is sent as "500" and 0.99 as "99"; no decimal point ever
     * appears.
     */
    private String amount;
    private Integer branchID;
    private String currency;
    private Integer customerID;
    /**
     * The order id travels as a String here, although the branch and customer ids are Integers.
     */
    private String customerOrderID;
    /**
     * The date and timeZone are separate strings that this class pairs but never parses.
     */
    private String date;
    private String description;
    private String name;
    private String stripeCustomerID;
    private String timeZone;
    /**
     * Sent with the charge so that the receiver can treat a repeated request with the same key as
     * one charge instead of two.
     */
    private String idempotencyKey;
    private String token;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Integer getBranchID() {
        return branchID;
    }

    public void setBranchID(Integer branchID) {
        this.branchID = branchID;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Integer customerID) {
        this.customerID = customerID;
    }

    public String getCustomerOrderID() {
        return customerOrderID;
    }

    public void setCustomerOrderID(String customerOrderID) {
        this.customerOrderID = customerOrderID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStripeCustomerID() {
        return stripeCustomerID;
    }

    public void setStripeCustomerID(String stripeCustomerID) {
        this.stripeCustomerID = stripeCustomerID;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    public void setIdempotencyKey(String idempotencyKey) {
        this.idempotencyKey = idempotencyKey;
    }

    public String getToken() {
        return token;
    }
}
