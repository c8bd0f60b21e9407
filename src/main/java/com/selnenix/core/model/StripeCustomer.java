/*
 * Unlike the model classes it does not extend Persistable: its id is a String, and it keeps
 * Object's reference-based equals and hashCode. All three values are stored unchanged by their
 * setters.
 */
package com.selnenix.core.model;

/**
 * A customer as held by the payment provider; the id is the provider's customer id.
 */
public class StripeCustomer {

    private String id;
    private String email;
    private String defaultSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }
}
