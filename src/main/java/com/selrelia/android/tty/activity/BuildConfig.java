package com.selrelia.android.tty.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.selrelia.android.tty.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hiapk";
  public static final int VERSION_CODE = 113;
  public static final String VERSION_NAME = "2.1.1";
}
