/*
 * Calls the overloads of the two discount services that take an order and a Branch directly, with
 * no RestTemplate set, and checks the double each returns. Each test puts exactly one rule on a
 * new Branch through orderRule or promoRule. The orders set only order type, payment type, amount
 * and promo code.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertEquals;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

/**
 * The local calculations of OrderDiscountRuleService and PromoCodeDiscountRuleService.
 */
public class DiscountRuleServiceTest {

    private static final double DELTA = 1e-9;

    private final OrderDiscountRuleService orderDiscounts = new OrderDiscountRuleService();
    private final PromoCodeDiscountRuleService promoCodeDiscounts = new PromoCodeDiscountRuleService();

    @Test
    public void orderDiscountIsFixedInModeOneAndAShareOfTheAmountInModeTwo() {
        // Mode 1 gives the fixed 5.00 once 25.00 reaches the 20.00 threshold; mode 2 treats the
        // discount as a share, 0.10 × 25.00 = 2.5.
        assertEquals(5.0, orderDiscounts.calculateDiscounts(order("DELIVERY", "CASH", "25.00", null),
                orderRule("DELIVERY", 1, "20.00", "5.00")), DELTA);
        assertEquals(2.5, orderDiscounts.calculateDiscounts(order("DELIVERY", "CASH", "25.00", null),
                orderRule("DELIVERY", 2, "20.00", "0.10")), DELTA);
    }

    @Test
    public void orderDiscountStartsAtTheMinimumSubtotal() {
        Branch branch = orderRule("DELIVERY", 1, "20.00", "5.00");
        // The threshold is inclusive: 19.99 gets nothing and exactly 20.00 gets the 5.00. Only the
        // amount is set on the order, so the amount is what gets compared.
        assertEquals(0.0, orderDiscounts.calculateDiscounts(order("DELIVERY", "CASH", "19.99", null), branch), DELTA);
        assertEquals(5.0, orderDiscounts.calculateDiscounts(order("DELIVERY", "CASH", "20.00", null), branch), DELTA);
    }

    @Test
    public void orderDiscountOnlyForItsOrderType() {
        // A DELIVERY rule gives nothing to a COLLECTION order, even one above the threshold.
        assertEquals(0.0, orderDiscounts.calculateDiscounts(order("COLLECTION", "CASH", "25.00", null),
                orderRule("DELIVERY", 1, "20.00", "5.00")), DELTA);
    }

    @Test
    public void promoCodeInModeTwoMustMatchIgnoringCaseAndSpaces() {
        Branch branch = promoRule("CASH", 2, "20.00", "0.10", "SAVE10");
        // " save 10" matches SAVE10 once case and spaces are ignored, giving 0.10 × 25.00 = 2.5;
        // SAVE20 gets nothing.
        assertEquals(2.5, promoCodeDiscounts.calculatePromoCodeDiscounts(order("DELIVERY", "CASH", "25.00", " save 10"), branch), DELTA);
        assertEquals(0.0, promoCodeDiscounts.calculatePromoCodeDiscounts(order("DELIVERY", "CASH", "25.00", "SAVE20"), branch), DELTA);
    }

    @Test
    public void promoModeOneGivesTheFixedDiscountWithoutACode() {
        // A mode 1 promo rule pays its 5.00 even though the order's promo code is null.
        assertEquals(5.0, promoCodeDiscounts.calculatePromoCodeDiscounts(order("DELIVERY", "CASH", "25.00", null),
                promoRule("CASH", 1, "20.00", "5.00", "SAVE10")), DELTA);
    }

    @Test
    public void promoCodeOnlyForItsPaymentType() {
        // Promo rules filter by payment type, while order discount rules filter by order type.
        assertEquals(0.0, promoCodeDiscounts.calculatePromoCodeDiscounts(order("DELIVERY", "CARD", "25.00", "SAVE10"),
                promoRule("CASH", 2, "20.00", "0.10", "SAVE10")), DELTA);
    }

    @Test
    public void promoCodeStartsAtTheMinimumSubtotal() {
        // The same inclusive threshold applies here: 19.99 is below 20.00, so even the right code
        // earns nothing.
        assertEquals(0.0, promoCodeDiscounts.calculatePromoCodeDiscounts(order("DELIVERY", "CASH", "19.99", "SAVE10"),
                promoRule("CASH", 2, "20.00", "0.10", "SAVE10")), DELTA);
    }

    private static CustomerOrder order(String orderType, String paymentType, String amount, String promoCode) {
        CustomerOrder order = new CustomerOrder();
        order.setOrderType(orderType);
        order.setPaymentType(paymentType);
        order.setAmount(new BigDecimal(amount));
        order.setPromoCode(promoCode);
        return order;
    }

    private static Branch orderRule(String orderType, int chargeMode, String subTotal, String discount) {
        OrderDiscountRule rule = new OrderDiscountRule();
        rule.setOrderType(orderType);
        rule.setChargeMode(chargeMode);
        rule.setSubTotal(new BigDecimal(subTotal));
        rule.setDiscount(new BigDecimal(discount));
        Branch branch = new Branch();
        branch.setOrderDiscountRules(Arrays.asList(rule));
        return branch;
    }

    private static Branch promoRule(String paymentType, int chargeMode, String subTotal, String discount, String promoCode) {
        PromoCodeDiscountRule rule = new PromoCodeDiscountRule();
        rule.setPaymentType(paymentType);
        rule.setChargeMode(chargeMode);
        rule.setSubTotal(new BigDecimal(subTotal));
        rule.setDiscount(new BigDecimal(discount));
        rule.setPromoCode(promoCode);
        Branch branch = new Branch();
        branch.setPromoCodeDiscountRules(Arrays.asList(rule));
        return branch;
    }
}
