package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.AppContext;

import java.io.File;

import okhttp3.Cache;

/**
 * File helpers over blankj's FileUtils, and the one HTTP cache shared by the API clients.
 */
public abstract class FileUtils {

    /**
     * The HTTP response cache. ApiClient and ApiClientV2 share this one instance, since two
     * caches must not use the same directory.
     */
    public static Cache httpCache;

    public static synchronized Cache createHttpCache() {
        if (httpCache == null) {
            httpCache = new Cache(new File(AppContext.getApplication().getCacheDir(), "HttpCache"), 10 * 1024 * 1024);
        }
        return httpCache;
    }

    public static Cache getCache() {
        return createHttpCache();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    public static boolean delete(String path) {
        return com.blankj.utilcode.util.FileUtils.delete(path);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteDir(File dir) {
        return delete(dir);
    }

    public static boolean deleteDir(String dir) {
        return delete(dir);
    }

    public static boolean deleteDirectory(String dir) {
        return delete(dir);
    }

    public static void deleteDirectories(String first, String second) {
        delete(first);
        delete(second);
    }

    /**
     * Moves the directory's content into destDir, replacing files of the same name.
     */
    public static boolean moveDir(String srcDir, String destDir) {
        return com.blankj.utilcode.util.FileUtils.moveDir(new File(srcDir), new File(destDir), (src, dest) -> true);
    }

    /**
     * Moves the file into destDir under its own name, replacing a file of the same name.
     */
    public static boolean moveFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        return com.blankj.utilcode.util.FileUtils.moveFile(src, new File(destDir, src.getName()), (s, dest) -> true);
    }

    public static boolean isFileExists(String path) {
        return com.blankj.utilcode.util.FileUtils.isFileExists(path);
    }

    public static String getFileName(File file) {
        return com.blankj.utilcode.util.FileUtils.getFileName(file);
    }

    public static String getFileName(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileName(path);
    }

    public static String getFileExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileExtension(path);
    }

    public static String getFileNameNoExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path);
    }
}
