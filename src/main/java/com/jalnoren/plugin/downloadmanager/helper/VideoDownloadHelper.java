/*
 * Builds a download path by joining a folder and a file name; neither the folder nor the file is
 * created.
 */
package com.jalnoren.plugin.downloadmanager.helper;

import com.ralbetec.jalnoren.base.BBHelper;

import java.io.File;

/**
 * Description:下载视频的存放位置
 */
public class VideoDownloadHelper {

    /** 未指定目录时，视频存放在应用私有目录下的此文件夹 */
    public static final String VIDEO_DIR = "video";

    /**
     * 下载视频的文件路径，不检查文件是否存在
     *
     * @param dir      目录，null 时用默认目录
     * @param fileName 文件名
     */
    public static String getFilePath(String dir, String fileName) {
        File folder = dir != null ? new File(dir) : new File(BBHelper.getAppContext().getFilesDir(), VIDEO_DIR);
        // For example, a null dir with "a.mp4" gives filesDir/video/a.mp4 as an absolute path.
        return new File(folder, fileName).getAbsolutePath();
    }
}
