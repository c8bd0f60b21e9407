/*
 * Records a key against a customer, linked by a plain id, with identity by its own Persistable id.
 */
package com.selnenix.core.model;

/**
 * A key recorded with a successful card charge of a customer, so that the same payment is not
 * taken twice; customerDateCreated is the creation date in the customer's time zone.
 */
public class IdempotencyKey extends Persistable {

    /**
     * No uniqueness check exists here; two objects with the same key text but different ids are
     * unequal.
     */
    private String idempotencyKey;
    private Integer customerID;
    /**
     * Held as text with no zone attached, so it cannot be compared with other times without
     * knowing the customer's zone.
     */
    private String customerDateCreated;

    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    public void setIdempotencyKey(String idempotencyKey) {
        this.idempotencyKey = idempotencyKey;
    }

    public Integer getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Integer customerID) {
        this.customerID = customerID;
    }

    public String getCustomerDateCreated() {
        return customerDateCreated;
    }

    public void setCustomerDateCreated(String customerDateCreated) {
        this.customerDateCreated = customerDateCreated;
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores the key text and customer; a null id makes it false.
        return other instanceof IdempotencyKey && getId() != null && getId().equals(((IdempotencyKey) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
