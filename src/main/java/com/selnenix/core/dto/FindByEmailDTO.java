/*
 * Simple holder; the e-mail is stored exactly as given, with no trimming or case change, and
 * companyId stays null until set.
 */
package com.selnenix.core.dto;

/**
 * Body of the customer lookup by e-mail address within one company.
 */
public class FindByEmailDTO {

    private String email;
    private Integer companyId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }
}
