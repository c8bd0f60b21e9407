/*
 * Abstract base that gives each opening-time subclass a branch id and an order type on top of
 * Persistable; the order type is a free String, so nothing here rejects a value outside the listed
 * examples.
 */
package com.selnenix.core.model;

/**
 * Common part of the opening times of a branch: the branch and the order type they are for. The
 * order type is a String such as DELIVERY, COLLECTION or CURB-SIDE.
 */
public abstract class AbstractOpeningTime extends Persistable {

    private Integer branchId;
    private String orderType;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
