/*
 * Holds a branch, an interval and an order type string; the interval is a primitive int, so an
 * unset interval reads as 0 rather than null, while the branch and the order type read null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;

/**
 * Body of the open check of a branch for an order type, with the interval in minutes before
 * closing.
 */
public class IsBranchOpenDTO {

    private Branch branch;
    private int interval;
    private String orderType;

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
