/*
 * Plain holder with the same two fields as the general discount body but its own type, so
 * promo-code handling takes a distinct argument; both fields stay null until set and are not
 * checked.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

/**
 * Body of the promo-code discount calculation: the branch whose promo-code rules apply and the
 * order that carries the code.
 */
public class CalculatePromoCodeDiscountsDTO {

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
