/*
 * Holds a collection of services by reference, so later changes to that collection show through
 * the getter, plus an order type string stored unchanged; both fields start as null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Service;

import java.util.Collection;

/**
 * Body of the order-interval calculation: a branch's services and the order type whose interval is
 * wanted.
 */
public class GetOrderIntervalDTO {

    private Collection<Service> services;
    private String orderType;

    public Collection<Service> getServices() {
        return services;
    }

    public void setServices(Collection<Service> services) {
        this.services = services;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
