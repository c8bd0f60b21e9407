/*
 * Carries a collection of payment methods by reference and the order type string they are matched
 * against; nothing here filters, copies or checks either value, and both start as null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.util.Collection;

/**
 * Body of the filter of payment methods that apply to one order type.
 */
public class GetPaymentMethodsByOrderTypeDTO {

    private Collection<PaymentMethod> paymentMethods;
    private String orderType;

    public Collection<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
