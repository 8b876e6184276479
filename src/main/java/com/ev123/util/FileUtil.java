/*
 * Small java.io.File checks and creators by path. mkdirs returns false when the directory already
 * exists. createNewFile returns false when the file exists or on a logged I/O error.
 */
package com.ev123.util;

import com.controller.Log;

import java.io.File;

public class FileUtil {

    public static boolean isExistDir(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDirs(String path) {
        return new File(path).mkdirs();
    }

    public static boolean isExistFile(String path) {
        return new File(path).isFile();
    }

    public static boolean createFile(String path) {
        try {
            return new File(path).createNewFile();
        } catch (Throwable e) {
            Log.e(e);
            return false;
        }
    }
}
