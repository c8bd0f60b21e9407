/*
 * Renaming a constant breaks the match with taxRule strings that are already stored.
 */
package com.selnenix.core.model;

/**
 * The base a tax rate applies on; Tax.taxRule holds the constant's name.
 */
public enum TaxRule {
    APPLY_ON_FOOD,
    APPLY_ON_SUBTOTAL,
    APPLY_ON_FOOD_AND_DELIVERY_FEE,
    APPLY_ON_FOOD_AND_CARD_FEE

}
