package com.norlarex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norlarex.wokchina";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wokchina";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.8";
}
