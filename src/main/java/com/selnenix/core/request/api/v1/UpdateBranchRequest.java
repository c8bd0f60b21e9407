/*
 * Same shape as CreateBranchRequest, but kept as its own type for the update call; the branch is
 * null until set.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Branch;

/**
 * Body of the branch update; the id is inside the branch.
 */
public class UpdateBranchRequest {

    private Branch branch;

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
}
