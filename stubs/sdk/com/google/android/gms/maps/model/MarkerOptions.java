/*
 * Stand-in for the Google Maps Android SDK, which no package registry serves here. It is not the
 * real SDK and draws no map: it keeps the settings, markers and camera it is given.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
