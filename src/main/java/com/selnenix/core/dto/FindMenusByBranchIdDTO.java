/*
 * Fields match the single-menu branch lookup body, but this type serves the lookup of all matching
 * menus; the boxed id and flags read null until set, and nothing here enforces a value.
 */
package com.selnenix.core.dto;

/**
 * Body of the lookup of all menus of a branch with the given active and archive flags.
 */
public class FindMenusByBranchIdDTO {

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
