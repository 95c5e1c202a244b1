/*
 * Wraps android.util.Log with String.valueOf, so null messages print as "null". printBorder and
 * addTags return small helper objects. Border logs a block at error level, framed by BORDER lines,
 * with each message behind a bar. Tagged logs its messages at debug level, joined by spaces, under
 * the joined tag.
 */
package com.ralbetec.jalnoren.base.proxy;

import android.util.Log;

/** The framework logger: plain lines, bordered blocks and tagged lines. */
public class LogUtil {

    private static final String BORDER = "════════════════════════════════";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Logs the next messages as one block between two border lines. */
    public static Border printBorder() {
        return new Border();
    }

    /** Logs under the given tags joined, e.g. addTags("Rate", "V4") logs under "Rate|V4". */
    public static Tagged addTags(String... tags) {
        return new Tagged(String.join("|", tags));
    }

    public static class Border {
        public void e(String tag, String... msgs) {
            // Each line is a separate Log call, so lines from other threads can fall inside the
            // block.
            LogUtil.e(tag, BORDER);
            for (String msg : msgs) {
                LogUtil.e(tag, "║ " + msg);
            }
            LogUtil.e(tag, BORDER);
        }
    }

    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String... msgs) {
            LogUtil.d(tag, String.join(" ", msgs));
        }
    }
}
