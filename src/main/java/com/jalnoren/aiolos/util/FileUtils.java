/*
 * File helpers for the SDK's line-based caches under the app's private files directory:
 * appendToFile writes one newline-terminated record per call, and readLines reads the records
 * back. Example: appending "a" twice gives "a\na\n", which reads as ["a", "a"].
 */
package com.jalnoren.aiolos.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static File getCacheFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** The file's lines; empty for a null or missing file. */
    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        if (file == null || !file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so an empty text written by appendToFile never comes
                // back.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /** Writes the text and a newline, after what is there when append is true. */
    public static void appendToFile(File file, String text, boolean append) throws IOException {
        // append false replaces the file's content; the writer is closed even when write throws,
        // and the IOException reaches the caller.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(text);
            writer.write("\n");
        }
    }
}
