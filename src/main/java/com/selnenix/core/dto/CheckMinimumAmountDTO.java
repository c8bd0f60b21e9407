/*
 * Pairs a payment method with a BigDecimal amount, which keeps the value as an exact decimal; both
 * fields are null until set, so a reader must handle an unset value.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;

/**
 * Body of the minimum-amount check: a payment method and the order value checked against its minimum.
 */
public class CheckMinimumAmountDTO {

    private PaymentMethod paymentMethod;
    private BigDecimal value;

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
