/*
 * Holds one branch service for one order type: an order-type string, an active flag, the
 * preparation time and the cutoff before closing, each stored unchanged by its setter. Equality
 * and hashing use only the Persistable id.
 */
package com.selnenix.core.model;

/**
 * An order type a branch serves, with its preparation time and how many minutes before closing
 * it stops taking orders.
 */
public class Service extends Persistable {

    private String orderType;
    private boolean active;
    private int orderTime;
    /**
     * A primitive int that defaults to 0. By the class comment's rule, a value of 30 with a
     * closing time of 22:00 means orders stop at 21:30.
     */
    private int minsBeforeClose;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(int orderTime) {
        this.orderTime = orderTime;
    }

    public int getMinsBeforeClose() {
        return minsBeforeClose;
    }

    public void setMinsBeforeClose(int minsBeforeClose) {
        this.minsBeforeClose = minsBeforeClose;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Service && getId() != null && getId().equals(((Service) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
