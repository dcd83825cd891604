package com.lormerex.creatoravr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lormerex.eoncreatoravr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 30006000;
  public static final String VERSION_NAME = "8.6.0-186c03ab";
  public static final String EON_VERSION = "10.42.54.63613";
  public static final String GIT_HASH = "186c03ab";
}
