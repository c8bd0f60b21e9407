/*
 * Records one tax line of an order as a snapshot of the branch's tax settings plus the amount
 * worked out for this order, linked to the order by a plain id. Holding copied values rather than
 * a Tax reference means the line keeps its own rate and label whatever later happens to the branch
 * tax.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A tax charged on one customer order: a copy of the branch Tax (order type, rule, label, rate,
 * charge mode) with the computed amount. The order is referenced by id only.
 */
public class CustomerOrderTax extends Persistable {

    private String orderType;
    private String taxRule;
    private String taxLabel;
    /**
     * BigDecimal keeps exact decimal values, free of binary floating-point rounding; nothing here
     * checks sign or scale, or recomputes taxAmount from rate.
     */
    private BigDecimal rate;
    private BigDecimal taxAmount;
    /**
     * A plain int that defaults to 0 when never set.
     */
    private int chargeMode;
    private Integer customerOrderId;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getTaxRule() {
        return taxRule;
    }

    public void setTaxRule(String taxRule) {
        this.taxRule = taxRule;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public Integer getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(Integer customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id counts: two lines with the same id but different amounts are equal, and a
        // null id gives false.
        return other instanceof CustomerOrderTax && getId() != null && getId().equals(((CustomerOrderTax) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
