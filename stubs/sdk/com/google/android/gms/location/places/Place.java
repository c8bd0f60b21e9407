/*
 * Stand-in for the Google Places SDK's Place type, which no package registry serves here. It is
 * not the real SDK: only the two members the app reads.
 */
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();
}
