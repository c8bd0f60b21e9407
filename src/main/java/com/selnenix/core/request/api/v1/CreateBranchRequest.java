/*
 * Carries one Branch for a create call; getBranch returns null until setBranch has run.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Branch;

/**
 * Body of the branch creation.
 */
public class CreateBranchRequest {

    private Branch branch;

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
}
