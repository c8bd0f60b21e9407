/*
 * Carries one OrderDiscountRuleTransaction, which pairs an order discount rule id with a customer
 * id, for a create call. The field holds null until the setter is called, and the getter returns
 * exactly the object last set.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;

/**
 * Body of the record of an order discount rule used by an order.
 */
public class CreateOrderDiscountRuleTransactionRequest {

    private OrderDiscountRuleTransaction orderDiscountRuleTransaction;

    public OrderDiscountRuleTransaction getOrderDiscountRuleTransaction() {
        return orderDiscountRuleTransaction;
    }

    public void setOrderDiscountRuleTransaction(OrderDiscountRuleTransaction orderDiscountRuleTransaction) {
        this.orderDiscountRuleTransaction = orderDiscountRuleTransaction;
    }
}
