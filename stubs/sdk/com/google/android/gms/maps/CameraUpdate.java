/*
 * Stand-in for the Google Maps Android SDK, which no package registry serves here. It is not the
 * real SDK and draws no map: it keeps the settings, markers and camera it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private LatLng target;
    private float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
