/*
 * Joins a branch to a cuisine type through their two ids, so a branch with several cuisines has
 * one such row per cuisine. The row's own Persistable id alone decides equals and hashCode, so two
 * rows holding the same pair are not seen as duplicates here.
 */
package com.selnenix.core.model;

/**
 * Link between a branch and a cuisine type.
 */
public class StoreCuisineType extends Persistable {

    private Integer branchId;
    private Integer cuisineTypeId;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Integer getCuisineTypeId() {
        return cuisineTypeId;
    }

    public void setCuisineTypeId(Integer cuisineTypeId) {
        this.cuisineTypeId = cuisineTypeId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StoreCuisineType && getId() != null && getId().equals(((StoreCuisineType) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
