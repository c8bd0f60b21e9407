/*
 * Wraps the same StripeCustomerRequest type as CreateStripeCustomerRequest, so only the fields the
 * caller fills describe the change; the wrapper is null until the setter runs.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;

/**
 * Body of the Stripe customer update, such as a new default card.
 */
public class UpdateStripeCustomerRequest {

    private StripeCustomerRequest stripeCustomerRequest;

    public StripeCustomerRequest getStripeCustomerRequest() {
        return stripeCustomerRequest;
    }

    public void setStripeCustomerRequest(StripeCustomerRequest stripeCustomerRequest) {
        this.stripeCustomerRequest = stripeCustomerRequest;
    }
}
