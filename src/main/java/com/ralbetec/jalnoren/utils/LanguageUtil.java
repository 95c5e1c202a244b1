/*
 * Reads the default Locale on every call, so a locale change shows up on the next call; the tag
 * form is a BCP 47 language tag.
 */
package com.ralbetec.jalnoren.utils;

import java.util.Locale;

public class LanguageUtil {

    /** The device language code, e.g. "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The language tag sent as Accept-Language, e.g. "zh-CN". */
    public static String getAcceptAppLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
