/*
 * Names the ways a delivery zone can be defined.
 */
package com.selnenix.core.model;

public enum DeliveryZoneType {
    RADIUS,
    POLYGON,
    ZIPCODE,
    ZIPCODE2,
    CITYAREA

}
