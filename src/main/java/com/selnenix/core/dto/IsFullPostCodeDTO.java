/*
 * Pairs the company's locale with a post code string that is stored exactly as given, with no
 * trimming or case change; both fields stay null until set.
 */
package com.selnenix.core.dto;

import java.util.Locale;

/**
 * Body of the check whether a post code is complete in the company's locale.
 */
public class IsFullPostCodeDTO {

    private Locale companyLocale;
    private String postCode;

    public Locale getCompanyLocale() {
        return companyLocale;
    }

    public void setCompanyLocale(Locale companyLocale) {
        this.companyLocale = companyLocale;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
