/*
 * Checks that a path names a regular file with content. A null or empty path, a folder, a missing
 * file and a zero-length file all give false.
 */
package com.jalnoren.utils;

import java.io.File;

public class BBFileUtil {

    /** The path names a file that holds something. */
    public static boolean checkFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
