/*
 * Persistable entity linking a rule id to a customer id as two plain Integers; identity rests only
 * on its own database id, not on the pair.
 */
package com.selnenix.core.rule.transaction;

import com.selnenix.core.model.Persistable;

/**
 * Records that a customer used an order discount rule.
 */
public class OrderDiscountRuleTransaction extends Persistable {

    /**
     * The rule is referenced by id only, not as an OrderDiscountRule object; null until set.
     */
    private Integer orderDiscountRuleID;
    private Integer customerID;

    public Integer getOrderDiscountRuleID() {
        return orderDiscountRuleID;
    }

    public void setOrderDiscountRuleID(Integer orderDiscountRuleID) {
        this.orderDiscountRuleID = orderDiscountRuleID;
    }

    public Integer getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Integer customerID) {
        this.customerID = customerID;
    }

    @Override
    public boolean equals(Object other) {
        // Two records with the same rule and customer but different ids are not equal; only a
        // shared non-null id makes them equal.
        return other instanceof OrderDiscountRuleTransaction && getId() != null && getId().equals(((OrderDiscountRuleTransaction) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the class hash plus the id hash; without one, the inherited hash.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
