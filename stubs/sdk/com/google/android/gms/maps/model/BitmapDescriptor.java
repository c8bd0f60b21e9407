/*
 * Stand-in for the Google Maps Android SDK, which no package registry serves here. It is not the
 * real SDK and draws no map: it keeps the settings, markers and camera it is given.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
