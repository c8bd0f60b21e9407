/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * id.
 */
package com.norlarex;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to use c2dm
     */
    public static final String C2D_MESSAGE = "com.norlarex.wokchina.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.norlarex.wokchina.permission.MAPS_RECEIVE";
  }
}
