package com.nornetec.android.srm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nornetec.android.srm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alex";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "2.19.1";
}
