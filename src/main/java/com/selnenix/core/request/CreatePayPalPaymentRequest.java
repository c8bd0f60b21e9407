/*
 * Wraps a single PayPalPayment, which the setter stores and the getter returns by reference, not
 * copied.
 */
package com.selnenix.core.request;

import com.selnenix.core.paymentgateway.PayPalPayment;

/**
 * Body of the PayPal payment check: the payment reported by the PayPal SDK for an order.
 */
public class CreatePayPalPaymentRequest {

    private PayPalPayment payPalPayment;

    public PayPalPayment getPayPalPayment() {
        return payPalPayment;
    }

    public void setPayPalPayment(PayPalPayment payPalPayment) {
        this.payPalPayment = payPalPayment;
    }
}
