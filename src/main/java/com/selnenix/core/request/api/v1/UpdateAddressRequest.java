/*
 * Same shape as CreateAddressRequest, but kept as its own type for the update call; the address is
 * null until setAddress runs.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Address;

/**
 * Body of the address update; the id is inside the address.
 */
public class UpdateAddressRequest {

    private Address address;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
