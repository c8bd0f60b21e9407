/*
 * Carries one PromoCodeDiscountRuleTransaction, which pairs a promo code discount rule id with a
 * customer id, for a create call. The field holds null until the setter is called, and the getter
 * returns exactly the object last set.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;

/**
 * Body of the record of a promo code rule used by an order.
 */
public class CreatePromoCodeDiscountRuleTransactionRequest {

    private PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction;

    public PromoCodeDiscountRuleTransaction getPromoCodeDiscountRuleTransaction() {
        return promoCodeDiscountRuleTransaction;
    }

    public void setPromoCodeDiscountRuleTransaction(PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction) {
        this.promoCodeDiscountRuleTransaction = promoCodeDiscountRuleTransaction;
    }
}
