/*
 * Mutable carrier with a no-argument constructor: both fields start as null and are filled through
 * setters before the object is passed on, and nothing here checks either value.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

/**
 * Body of the order-discount calculation: the branch whose rules apply and the order they are
 * applied to.
 */
public class CalculateDiscountsDTO {

    private Branch branch;
    private CustomerOrder customerOrder;

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }
}
