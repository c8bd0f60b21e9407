/*
 * Carries one Address for a create call; getAddress returns null until setAddress has run.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Address;

/**
 * Body of the address creation.
 */
public class CreateAddressRequest {

    private Address address;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
