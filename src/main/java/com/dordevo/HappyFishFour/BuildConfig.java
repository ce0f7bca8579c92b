package com.dordevo.HappyFishFour;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.overseas.overseasHall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 151;
  public static final String VERSION_NAME = "1.5.1";
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String BUGLY_ID = "YOUR_BUGLY_ID";
  public static final boolean IS_LOG = true;
}
