/*
 * Wraps the provider's list of cards in a data field, stored as given and possibly null.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * A page of saved cards as listed by the payment provider.
 */
public class ExternalAccountCollection {

    private Collection<ExternalAccount> data;

    public Collection<ExternalAccount> getData() {
        return data;
    }

    public void setData(Collection<ExternalAccount> data) {
        this.data = data;
    }
}
