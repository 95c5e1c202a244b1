/*
 * Compile-time constants giving this module's build type, debug flag and package name.
 */
package com.jalnoren.plugin.rate;

public final class RateBuildConfig {
  public static final String buildType = "release";
  public static final boolean debugEnabled = false;
  public static final String packageName = "com.jalnoren.plugin.rate";
}
