/*
 * Deletes a tree depth-first, removing children before their folder, because File.delete fails on
 * a non-empty folder. For a plain file or a missing path, listFiles returns null, so only the path
 * itself is handled. The results of delete are not checked.
 */
package com.jalnoren.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Description:文件删除
 */
public class SdUtil {

    /**
     * 删除文件，或文件夹里的全部内容
     *
     * @param path           文件或文件夹路径，空时不做任何事
     * @param deleteThisPath 是否连同 path 本身一起删除
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
