package com.wellarex.job.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads URL images into ImageViews. The placeholder shows first; the image is read from the file
 * cache or downloaded on a background thread, and set on the UI thread only if the ImageView
 * still wants that URL (list rows are recycled).
 */
public class ImageLoader {

    /**
     * Shared by all loaders, so new adapters do not add threads.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private FileCache fileCache;
    /** The URL each ImageView wants now. */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, FileCache.FILE_CACHE_TYPE type) {
        fileCache = new FileCache(context, type);
    }

    public class ImageLoaderParam {
        /** placeholder, shown until the image is loaded and kept when it fails */
        int stubResId;
        /** -1: original size. Callers always pass -1. */
        int width;
        int height;
        /** callers always pass "" */
        String extra;

        public ImageLoaderParam(int stubResId, int width, int height, String extra) {
            this.stubResId = stubResId;
            this.width = width;
            this.height = height;
            this.extra = extra;
        }
    }

    /**
     * Called from getView on the UI thread. A null or "" url leaves the placeholder.
     */
    public void DisplayImage(String url, ImageView imageView, ImageLoaderParam param) {
        imageView.setImageResource(param.stubResId);
        if (TextUtils.isEmpty(url)) {
            imageViews.remove(imageView);
            return;
        }
        imageViews.put(imageView, url);
        executorService.submit(new PhotoLoader(url, imageView));
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        return !url.equals(imageViews.get(imageView));
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!imageViewReused(url, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * From the file cache, else downloaded into it. Null when it cannot be loaded or decoded.
     */
    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        if (f.exists()) {
            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (b != null) {
                return b;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            InputStream in = conn.getInputStream();
            // Written to a temp file of this thread first, so a broken download never sits under
            // the cache name.
            File tmp = new File(f.getPath() + "." + Thread.currentThread().getId() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(f)) {
                tmp.delete();
                return null;
            }
            return BitmapFactory.decodeFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
