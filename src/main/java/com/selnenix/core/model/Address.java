/*
 * Holds a customer's address as a collection of fields plus default and archive flags, and bases
 * equality on the persisted id alone.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * An address of a customer, kept as an ordered list of named fields (address lines, city, area,
 * postcode ...). The customer is referenced by id only.
 */
public class Address extends Persistable {

    private Integer customerId;
    /**
     * The accessors are named getIsDefault and setIsDefault, so bean tools see the property as
     * isDefault, not default.
     */
    private boolean isDefault;
    private boolean archive;
    private Collection<AddressField> addressFields;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public Collection<AddressField> getAddressFields() {
        return addressFields;
    }

    public void setAddressFields(Collection<AddressField> addressFields) {
        this.addressFields = addressFields;
    }

    @Override
    public boolean equals(Object other) {
        // Field contents are never compared: two addresses are equal only when both carry the same
        // id, and this returns false whenever this address has no id yet.
        return other instanceof Address && getId() != null && getId().equals(((Address) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the hash is the class hash plus the id hash, e.g. id 7 gives the class hash
        // plus 7, since an Integer hashes to its value; without an id it uses Persistable's
        // hashCode, so the hash changes once an id is set.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
