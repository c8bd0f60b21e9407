/*
 * Adds a DataTablesRequest to the branch menu lookup fields; the request is held by reference and
 * is neither read nor checked here, and the boxed id and flags are each null until their setter
 * runs.
 */
package com.selnenix.core.dto;

import com.selnenix.core.request.DataTablesRequest;

/**
 * Body of the paged lookup of a branch's menus with the given active and archive flags; the page
 * comes from the DataTables request.
 */
public class FindMenusByBranchIdWithLimitDTO {

    private Integer branchId;
    private Boolean menuActive;
    private Boolean menuArchive;
    /**
     * Null when unset; this class computes no page bounds itself, so any offset or length comes
     * only from the held request.
     */
    private DataTablesRequest dataTablesRequest;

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

    public DataTablesRequest getDataTablesRequest() {
        return dataTablesRequest;
    }

    public void setDataTablesRequest(DataTablesRequest dataTablesRequest) {
        this.dataTablesRequest = dataTablesRequest;
    }
}
