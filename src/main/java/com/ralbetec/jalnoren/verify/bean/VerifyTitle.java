/*
 * Plain holder of a title kind and two string resource ids, filled field by field.
 */
package com.ralbetec.jalnoren.verify.bean;

/** The title kind and the string ids of its title and subtitle. */
public class VerifyTitle {
    public int type;
    public int title;
    public int subtitle;
}
