/*
 * Holds a branch id and two boxed menu flags, named menuActive and menuArchive because they filter
 * the menus rather than the branch; each field is null until set, and none is checked here.
 */
package com.selnenix.core.dto;

/**
 * Body of the menu lookup for a branch, limited to menus with the given active and archive flags.
 */
public class FindMenuByBranchIdDTO {

    private Integer branchId;
    private Boolean menuActive;
    private Boolean menuArchive;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Boolean getMenuActive() {
        return menuActive;
    }

    public void setMenuActive(Boolean menuActive) {
        this.menuActive = menuActive;
    }

    public Boolean getMenuArchive() {
        return menuArchive;
    }

    public void setMenuArchive(Boolean menuArchive) {
        this.menuArchive = menuArchive;
    }
}
