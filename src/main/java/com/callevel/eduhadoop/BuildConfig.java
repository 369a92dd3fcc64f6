package com.callevel.eduhadoop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callevel.eduhadoop.school";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "school";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.0";
  public static final int APP_IS_Reliable = 2;
}
