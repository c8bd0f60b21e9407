/*
 * Carries one CompanyLocale for a create call through a plain getter and setter; the field holds
 * null until set, and the setter keeps the given object itself.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.CompanyLocale;

/**
 * Body of the creation of a company locale.
 */
public class CreateCompanyLocaleRequest {

    private CompanyLocale companyLocale;

    public CompanyLocale getCompanyLocale() {
        return companyLocale;
    }

    public void setCompanyLocale(CompanyLocale companyLocale) {
        this.companyLocale = companyLocale;
    }
}
