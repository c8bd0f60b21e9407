/*
 * Holds two strings as received, with no Persistable base, so it has no stored id and keeps
 * Object's equals and hashCode.
 */
package com.selnenix.core.model;

/**
 * A short-lived key for a payment-provider customer, as returned by the payment endpoint; its id
 * is the provider's string id, not a stored entity id.
 */
public class EphemeralKey {

    private String id;
    private String secret;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
