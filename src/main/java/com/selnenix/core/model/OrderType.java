/*
 * Holds only ALL, so every single order type stays a String, as in PaymentMethod, Service and Tax.
 */
package com.selnenix.core.model;

/**
 * Order type values that are not a single order type; ALL marks a setting that applies to every
 * order type. Single order types are plain strings ("DELIVERY", "COLLECTION", ...).
 */
public enum OrderType {
    ALL

}
