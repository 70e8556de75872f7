package com.dalvidor.fish;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvidor.fish";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "2.0.40";
  public static final String UTSVersion = "43434430303345";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
}
