/*
 * Same shape as CreateCustomerRequest, but kept as its own type for the update call; the customer
 * is null until setCustomer runs.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Customer;

/**
 * Body of the customer update; the id is inside the customer.
 */
public class UpdateCustomerRequest {

    private Customer customer;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
