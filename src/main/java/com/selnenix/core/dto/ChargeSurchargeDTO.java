/*
 * Holds references only: the setters store the given order and payment method as they are, so
 * changes made to those objects elsewhere show through the getters, and both fields start as null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

/**
 * Body of the surcharge calculation: the order and the payment method whose surcharge is added to it.
 */
public class ChargeSurchargeDTO {

    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
