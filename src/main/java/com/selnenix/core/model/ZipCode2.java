/*
 * Has the same shape as ZipCode but is a separate type: equals tests instanceof ZipCode2, so a
 * ZipCode and a ZipCode2 with equal ids never match.
 */
package com.selnenix.core.model;

/**
 * A zip code of the second geo database table.
 */
public class ZipCode2 extends Persistable {

    private String zipCode;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ZipCode2 && getId() != null && getId().equals(((ZipCode2) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
