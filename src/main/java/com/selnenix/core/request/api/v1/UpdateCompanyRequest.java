/*
 * Same shape as CreateCompanyRequest, but kept as its own type for the update call; the company is
 * null until setCompany runs.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Company;

/**
 * Body of the company update; the id is inside the company.
 */
public class UpdateCompanyRequest {

    private Company company;

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
}
