/*
 * Persistable entity holding one address field name; two rules count as the same rule only through
 * their database id.
 */
package com.selnenix.core.rule;

import com.selnenix.core.model.Persistable;

/**
 * Names an address field a company uses (for example postCode or coordinates).
 */
public class AddressFieldRule extends Persistable {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public boolean equals(Object other) {
        // True only when other is an AddressFieldRule and both share the same non-null id; the
        // field name plays no part.
        return other instanceof AddressFieldRule && getId() != null && getId().equals(((AddressFieldRule) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the class hash plus the id hash, so equal rules hash alike; without an id,
        // the inherited hash is used.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
