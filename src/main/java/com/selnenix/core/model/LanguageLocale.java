/*
 * Names one language and country pair with a default flag, with identity by id only.
 */
package com.selnenix.core.model;

/**
 * A language and country pair offered by a company; one of them is marked as the default.
 */
public class LanguageLocale extends Persistable {

    private String language;
    private String country;
    /**
     * Plain boolean starting false; nothing here ensures that exactly one locale of a company is
     * the default.
     */
    private boolean isDefault;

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

    /**
     * Named getIsDefault, not isDefault, so JavaBeans introspection sees a property called
     * isDefault.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by id alone, whatever the language or flag; a null id gives false.
        return other instanceof LanguageLocale && getId() != null && getId().equals(((LanguageLocale) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
