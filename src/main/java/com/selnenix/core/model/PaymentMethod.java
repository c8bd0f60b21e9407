/*
 * Describes one payment option of a branch as a bean: its payment type, its order type, its status
 * and form, and the surcharge values. The class only stores these values and applies none of
 * charge, chargeMode, freeAmount or minimumAmount, so the surcharge rule in the class comment must
 * be kept by the code that computes totals. Identity comes from the Persistable id alone.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A way of paying offered by a branch for one order type, with its surcharge: chargeMode 1 adds
 * charge as a fixed amount, 2 as a factor of the amount; no surcharge below freeAmount.
 */
public class PaymentMethod extends Persistable {

    private String paymentType;
    private String orderType;
    private String status;
    private int paymentForm;
    /**
     * BigDecimal keeps surcharges exact. With chargeMode 2, a charge of 0.05 on an amount of 20.00
     * gives 1.00; with chargeMode 1, a charge of 0.50 adds 0.50.
     */
    private BigDecimal charge;
    /**
     * A primitive int, so an unset mode reads 0, which is neither of the two modes the class rule
     * defines.
     */
    private int chargeMode;
    private BigDecimal freeAmount;
    private BigDecimal minimumAmount;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPaymentForm() {
        return paymentForm;
    }

    public void setPaymentForm(int paymentForm) {
        this.paymentForm = paymentForm;
    }

    public BigDecimal getCharge() {
        return charge;
    }

    public void setCharge(BigDecimal charge) {
        this.charge = charge;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public BigDecimal getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(BigDecimal minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PaymentMethod && getId() != null && getId().equals(((PaymentMethod) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
