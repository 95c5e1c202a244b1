/*
 * names[g] is the hint word for group g, from 0 to 6; for example, group 2 covers ic_verify_14 to
 * ic_verify_20.
 */
package com.ralbetec.jalnoren.verify.config;

/** Names of the seven icon groups, by group index: icons ic_verify_7g..7g+6 share the colour. */
public class VerifyStrings {
    public static String[] names = {"红色", "橙色", "黄色", "绿色", "蓝色", "紫色", "棕色"};
}
