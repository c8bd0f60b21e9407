/*
 * Carries no fields of its own, so it is told apart only by its Persistable id, compared in equals
 * and hashed in hashCode.
 */
package com.selnenix.core.model;

/**
 * An integration of a branch with an outside system.
 */
public class BranchIntegration extends Persistable {

    @Override
    public boolean equals(Object other) {
        return other instanceof BranchIntegration && getId() != null && getId().equals(((BranchIntegration) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
