/*
 * Stores, as a Persistable row, which Stripe customer id belongs to which app customer: an Integer
 * customer id next to the provider's String id, as in StripeCustomer.getId. Equality and hashing
 * use only the row's own id, so the customer pair itself is never compared and two rows mapping
 * the same customer are not equal.
 */
package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * Maps a customer to the customer id the payment provider gave it.
 */
public class StripeUser extends Persistable {

    private Integer customerId;
    private String stripeCustomerId;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StripeUser && getId() != null && getId().equals(((StripeUser) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
