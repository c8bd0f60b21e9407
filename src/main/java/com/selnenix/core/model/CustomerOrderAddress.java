/*
 * Holds an order's address as a collection of name, label and value entries, with identity by id
 * only.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * The delivery address of a customer order, copied field by field from the chosen Address.
 */
public class CustomerOrderAddress extends Persistable {

    /**
     * Stored as given, not copied, and may be null; the order of entries is that of the collection
     * passed in.
     */
    private Collection<CustomerOrderAddressField> customerOrderAddressFields;

    public Collection<CustomerOrderAddressField> getCustomerOrderAddressFields() {
        return customerOrderAddressFields;
    }

    public void setCustomerOrderAddressFields(Collection<CustomerOrderAddressField> customerOrderAddressFields) {
        this.customerOrderAddressFields = customerOrderAddressFields;
    }

    @Override
    public boolean equals(Object other) {
        // The fields play no part in equality; only the id does, and a null id gives false.
        return other instanceof CustomerOrderAddress && getId() != null && getId().equals(((CustomerOrderAddress) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
