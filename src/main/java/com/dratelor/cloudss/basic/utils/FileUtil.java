/*
 * Ensures a directory path exists; isDirectory is tried first because mkdirs returns false for a
 * directory already there.
 */
package com.dratelor.cloudss.basic.utils;

import java.io.File;

public class FileUtil {
    /**
     * Makes the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
