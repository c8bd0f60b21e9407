/*
 * Persistable entity linking a promo code rule id to a customer id as two plain Integers; identity
 * rests only on its own database id, not on that pair.
 */
package com.selnenix.core.rule.transaction;

import com.selnenix.core.model.Persistable;

/**
 * Records that a customer used a promo code discount rule.
 */
public class PromoCodeDiscountRuleTransaction extends Persistable {

    /**
     * The rule is referenced by id only, not as a PromoCodeDiscountRule object; null until set.
     */
    private Integer promoCodeDiscountRuleID;
    private Integer customerID;

    public Integer getPromoCodeDiscountRuleID() {
        return promoCodeDiscountRuleID;
    }

    public void setPromoCodeDiscountRuleID(Integer promoCodeDiscountRuleID) {
        this.promoCodeDiscountRuleID = promoCodeDiscountRuleID;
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
        return other instanceof PromoCodeDiscountRuleTransaction && getId() != null && getId().equals(((PromoCodeDiscountRuleTransaction) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the class hash plus the id hash; without one, the inherited hash.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
