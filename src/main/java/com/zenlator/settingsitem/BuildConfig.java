package com.zenlator.settingsitem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.zenlator.settingsitem";
  public static final String LIBRARY_PACKAGE_NAME = "com.zenlator.settingsitem";
  public static final String BUILD_TYPE = "pre";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
