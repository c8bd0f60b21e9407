/*
 * Both values are stored unchanged by their setters; branchID keeps its upper-case ID spelling,
 * which matters wherever the object is mapped to JSON by field name.
 */
package com.selnenix.core.paymentgateway.request.stripe;

/**
 * A card added to a Stripe customer: the card token as source, and the branch whose Stripe account
 * is used.
 */
public class StripeCustomerCardRequest {

    private String source;
    private Integer branchID;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getBranchID() {
        return branchID;
    }

    public void setBranchID(Integer branchID) {
        this.branchID = branchID;
    }
}
