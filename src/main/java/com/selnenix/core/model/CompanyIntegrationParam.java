/*
 * Has no fields of its own; equals and hashCode use only the Persistable id, and an instance
 * without an id equals no other.
 */
package com.selnenix.core.model;

/**
 * A parameter of a CompanyIntegration.
 */
public class CompanyIntegrationParam extends Persistable {

    @Override
    public boolean equals(Object other) {
        return other instanceof CompanyIntegrationParam && getId() != null && getId().equals(((CompanyIntegrationParam) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
