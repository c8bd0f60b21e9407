/*
 * Stand-in for the Google Maps Android SDK, which no package registry serves here. It is not the
 * real SDK and draws no map: it keeps the settings, markers and camera it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Needs no initialized map here, unlike the real SDK, which throws first.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
