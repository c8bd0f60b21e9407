/*
 * Pairs a customer id with a password as plain values; customerId is an Integer, so it stays null
 * rather than 0 until set, and nothing here checks either value.
 */
package com.selnenix.core.request.api.v1;

/**
 * Body of the account deletion: the customer and the password that confirms it.
 */
public class DeleteCustomerRequest {

    private String password;
    private Integer customerId;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
}
