/*
 * Lazily creates one process-wide LruCache of Bitmaps keyed by URL and serves it to Volley through
 * the ImageCache get and put calls. Least recently used entries are evicted once their total size
 * in KB passes the budget.
 */
package com.ds.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 描述：Volley ImageLoader 的内存图片缓存，全应用共用一个LruCache
 */
public class MyBitmapCache implements ImageLoader.ImageCache {
    private static MyBitmapCache instance;
    private LruCache<String, Bitmap> cache;

    private MyBitmapCache() {
        // 最多占用可用内存的八分之一，以KB计
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match maxSize, so an image under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * synchronized so that two threads asking at once cannot each create an instance.
     */
    public static synchronized MyBitmapCache getInstance() {
        if (instance == null) {
            instance = new MyBitmapCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
