package com.ralbetec.jalnoren.photograph;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralbetec.jalnoren.photograph";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8720000;
  public static final String VERSION_NAME = "";
}
