/*
 * Two-field holder with boxed types: companyId is an Integer, so an unset id reads as null rather
 * than zero, and urlPath is stored unchanged.
 */
package com.selnenix.core.dto;

/**
 * Body of the branch lookup by the URL path of a company's branch.
 */
public class FindBranchByUrlPathAndCompanyIdDTO {

    private Integer companyId;
    private String urlPath;

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
