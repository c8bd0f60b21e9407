/*
 * Carries one DeliveryZone for a create call; getDeliveryZone returns null until setDeliveryZone
 * has been called with a zone.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.DeliveryZone;

/**
 * Body of the delivery zone creation.
 */
public class CreateDeliveryZoneRequest {

    private DeliveryZone deliveryZone;

    public DeliveryZone getDeliveryZone() {
        return deliveryZone;
    }

    public void setDeliveryZone(DeliveryZone deliveryZone) {
        this.deliveryZone = deliveryZone;
    }
}
