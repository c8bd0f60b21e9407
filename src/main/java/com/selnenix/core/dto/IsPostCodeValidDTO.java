/*
 * Adds a searchFor string to the fields of the full-post-code body; all three values are stored
 * unchanged and are null until set, and nothing here limits what searchFor may contain.
 */
package com.selnenix.core.dto;

import java.util.Locale;

/**
 * Body of the post code validation in the company's locale; searchFor names what is looked up.
 */
public class IsPostCodeValidDTO {

    private Locale companyLocale;
    private String postCode;
    private String searchFor;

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

    public String getSearchFor() {
        return searchFor;
    }

    public void setSearchFor(String searchFor) {
        this.searchFor = searchFor;
    }
}
