/*
 * Three-field holder whose flags are boxed Boolean values, so each can be true, false or null;
 * null is what an unset flag reads as, and the URL is kept unchanged.
 */
package com.selnenix.core.dto;

/**
 * Body of the category lookup by its URL, limited to the given active and archive flags.
 */
public class FindCategoryByCategoryUrlDTO {

    private String categoryUrl;
    private Boolean active;
    private Boolean archive;

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getArchive() {
        return archive;
    }

    public void setArchive(Boolean archive) {
        this.archive = archive;
    }
}
