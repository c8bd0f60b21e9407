/*
 * Ties one language and country pair to a company through a plain id, so no company object is held
 * here.
 */
package com.selnenix.core.model;

/**
 * A locale of a company (language and country, as in java.util.Locale); the company is referenced
 * by id only.
 */
public class CompanyLocale extends Persistable {

    /**
     * Boxed Integer, so it may be null; nothing here checks that a company with this id exists.
     */
    private Integer companyId;
    private String language;
    private String country;

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(Object other) {
        // Equal when ids match, even if language or country differ; false while the id is null.
        return other instanceof CompanyLocale && getId() != null && getId().equals(((CompanyLocale) other).getId());
    }

    @Override
    public int hashCode() {
        // Hash from class and id, or the inherited hash without an id.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
