/*
 * Holds one tax setting of a branch as a bean: the order type it covers, the rule naming its base,
 * a label, a rate and a charge mode. Nothing is computed here; the code that totals an order reads
 * these values and applies the rule. Equality and hashing use only the Persistable id.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A tax of a branch for one order type (or ALL); taxRule names the base it applies on, chargeMode 1
 * takes rate as the amount, 2 as a factor of that base.
 */
public class Tax extends Persistable {

    private String orderType;
    /**
     * Holds a TaxRule constant's name as a String, so TaxRule.valueOf turns it back into the enum
     * and throws IllegalArgumentException for any other text.
     */
    private String taxRule;
    private String taxLabel;
    /**
     * With chargeMode 2, a rate of 0.20 on a food base of 10.00 gives 2.00; with chargeMode 1 the
     * rate itself, for example 1.50, is the tax.
     */
    private BigDecimal rate;
    private int chargeMode;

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

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Tax && getId() != null && getId().equals(((Tax) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
