package com.wellarex.job.util;

import android.content.Context;

import java.io.File;

/**
 * Disk cache for downloaded files, one file per URL (named by the URL's MD5).
 */
public class FileCache {

    public enum FILE_CACHE_TYPE {
        /** the app's private cache dir */
        APP_CACHE
    }

    private File cacheDir;

    public FileCache(Context context, FILE_CACHE_TYPE type) {
        // APP_CACHE is the only type.
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(cacheDir, MD5Utils.stringToMD5(url));
    }
}
