/*
 * Carries the name of one back-office role. Two Role objects are equal only when their Persistable
 * ids match, so two roles with the same name but different ids count as different.
 */
package com.selnenix.core.model;

/**
 * A role a back-office user can hold.
 */
public class Role extends Persistable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Role && getId() != null && getId().equals(((Role) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
