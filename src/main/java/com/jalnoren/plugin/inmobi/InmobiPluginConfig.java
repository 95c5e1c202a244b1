/*
 * Compile-time constants for the plugin: the debug flag is off, plus its build type and package
 * name.
 */
package com.jalnoren.plugin.inmobi;

public final class InmobiPluginConfig {
    public static final boolean debug = false;
    public static final String buildType = "release";
    public static final String packageName = "com.jalnoren.plugin.inmobi";
}
