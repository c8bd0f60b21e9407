/*
 * Ties the settings record to a branch by id. Equality and hashing use only the Persistable id, so
 * two records for the same branch count as different unless their ids match.
 */
package com.selnenix.core.paymentgateway;

import com.selnenix.core.model.Persistable;

/**
 * EasyPay settings for one branch.
 */
public class EasyPay extends Persistable {

    private Integer branchId;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EasyPay && getId() != null && getId().equals(((EasyPay) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
