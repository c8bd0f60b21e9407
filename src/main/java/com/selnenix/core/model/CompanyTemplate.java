/*
 * No fields of its own; instances compare and hash by their Persistable id, and one without an id
 * equals none.
 */
package com.selnenix.core.model;

/**
 * A template of a company.
 */
public class CompanyTemplate extends Persistable {

    @Override
    public boolean equals(Object other) {
        return other instanceof CompanyTemplate && getId() != null && getId().equals(((CompanyTemplate) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
