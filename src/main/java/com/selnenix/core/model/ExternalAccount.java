/*
 * Describes one saved card by four provider-side strings, with no Persistable base and Object's
 * equals and hashCode.
 */
package com.selnenix.core.model;

/**
 * A card saved with the payment provider for a customer; the id is the provider's card id and
 * customer the provider's customer id.
 */
public class ExternalAccount {

    private String id;
    private String customer;
    private String brand;
    /**
     * Kept as text, not a number, so leading zeros in the last four digits are preserved.
     */
    private String last4;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }
}
