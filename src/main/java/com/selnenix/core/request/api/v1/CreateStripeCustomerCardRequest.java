/*
 * Wraps one StripeCustomerCardRequest from the Stripe request types for the card call; the setter
 * keeps the caller's object itself, and the getter returns it or null if never set.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerCardRequest;

/**
 * Body of the card added to a Stripe customer.
 */
public class CreateStripeCustomerCardRequest {

    private StripeCustomerCardRequest stripeCustomerCardRequest;

    public StripeCustomerCardRequest getStripeCustomerCardRequest() {
        return stripeCustomerCardRequest;
    }

    public void setStripeCustomerCardRequest(StripeCustomerCardRequest stripeCustomerCardRequest) {
        this.stripeCustomerCardRequest = stripeCustomerCardRequest;
    }
}
