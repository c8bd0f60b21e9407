/*
 * Stand-in for the Google Maps Android SDK, which no package registry serves here. It is not the
 * real SDK and draws no map: it keeps the settings, markers and camera it is given.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Unlike the real class, neither clamps latitude nor wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
