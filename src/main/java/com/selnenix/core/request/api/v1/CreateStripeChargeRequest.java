/*
 * Wraps one StripeChargeRequest from the Stripe request types as the body of a charge call; the
 * getter returns exactly the object last set, or null.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;

/**
 * Body of the Stripe charge.
 */
public class CreateStripeChargeRequest {

    private StripeChargeRequest stripeChargeRequest;

    public StripeChargeRequest getStripeChargeRequest() {
        return stripeChargeRequest;
    }

    public void setStripeChargeRequest(StripeChargeRequest stripeChargeRequest) {
        this.stripeChargeRequest = stripeChargeRequest;
    }
}
