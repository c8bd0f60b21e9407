/*
 * Persistable entity holding the settings of one order discount rule as plain values; this class
 * does not compute discounts or check expiry, and identity rests only on the database id.
 */
package com.selnenix.core.rule;

import com.selnenix.core.model.Persistable;

import java.math.BigDecimal;

/**
 * A discount of a branch for orders of one order type and payment type from subTotal on:
 * chargeMode 1 gives discount as a fixed amount, 2 as a factor of the amount. expiryDate is
 * yyyy-MM-dd; a use-once rule applies only to a customer's first use.
 */
public class OrderDiscountRule extends Persistable {

    private String orderType;
    private String paymentType;
    /**
     * Threshold amount; a BigDecimal keeps its decimal digits exact, and it is null until set.
     */
    private BigDecimal subTotal;
    /**
     * A primitive int, so a rule that was never set has chargeMode 0, which is neither of the two
     * documented modes.
     */
    private int chargeMode;
    private BigDecimal discount;
    /**
     * Kept as text, so any date comparison needs the yyyy-MM-dd value parsed first.
     */
    private String expiryDate;
    /**
     * Primitive flags, so a new rule starts not use-once, not active and not archived.
     */
    private boolean useOnceOnly;
    private boolean active;
    private boolean archive;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isUseOnceOnly() {
        return useOnceOnly;
    }

    public void setUseOnceOnly(boolean useOnceOnly) {
        this.useOnceOnly = useOnceOnly;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    @Override
    public boolean equals(Object other) {
        // True only when other is an OrderDiscountRule and both share the same non-null id;
        // amounts, modes and flags play no part.
        return other instanceof OrderDiscountRule && getId() != null && getId().equals(((OrderDiscountRule) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the class hash plus the id hash, so equal rules hash alike; without one, the
        // inherited hash is used.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
