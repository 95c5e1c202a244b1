/*
 * Fixed build constants for the video player core library: package name, debug flag, build type
 * and version.
 */
package com.ralbetec.jalnoren.videoplayer.core;

public final class VideoPlayerConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.ralbetec.jalnoren.videoplayer.core";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
