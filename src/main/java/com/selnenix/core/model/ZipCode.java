/*
 * Wraps one zip code string, with identity taken only from the Persistable id. Because equals
 * tests instanceof ZipCode, a ZipCode2 with the same id and code is never equal to it.
 */
package com.selnenix.core.model;

/**
 * A zip code of the geo database.
 */
public class ZipCode extends Persistable {

    private String zipCode;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ZipCode && getId() != null && getId().equals(((ZipCode) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
