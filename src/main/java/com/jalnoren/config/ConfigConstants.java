package com.jalnoren.config;

/** Keys of the server config. */
public class ConfigConstants {

    /** The icon pushed onto the home screen (a list of ContactPushIconBean). */
    public static final String WelcomeScene_Push_Icon = "matrix_WelcomeScene_Push_Icon";
}
