/*
 * False by default; every Logger method logs only while it is true.
 */
package com.ralbetec.jalnoren.videoplayer.core.c;

/**
 * 日志输出开关
 */
public class LogSwitch {
    public static boolean enabled;
}
