/*
 * Carries one StripeUser for the create call; getStripeUser returns null until setStripeUser has
 * been called.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.paymentgateway.StripeUser;

/**
 * Body of the link between a customer and a Stripe customer.
 */
public class CreateStripeUserRequest {

    private StripeUser stripeUser;

    public StripeUser getStripeUser() {
        return stripeUser;
    }

    public void setStripeUser(StripeUser stripeUser) {
        this.stripeUser = stripeUser;
    }
}
