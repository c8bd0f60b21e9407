/*
 * With no fields of its own, a country is told apart only by its Persistable id, and one without
 * an id equals none.
 */
package com.selnenix.core.model;

/**
 * A country, as held by Company.
 */
public class Country extends Persistable {

    @Override
    public boolean equals(Object other) {
        return other instanceof Country && getId() != null && getId().equals(((Country) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
