/*
 * Keeps one lazily created, process-wide LruCache of asset bitmaps. On a miss, getBitmap starts
 * the caller's ImageLoadTask, which decodes off the main thread and calls put when done. So a
 * caller gets null on its first request and the drawable on later ones.
 */
package com.mivorio.dev518376.app501031;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded asset bitmaps, keyed by asset path and bounded to an eighth
 * of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String assetPath, BitmapDrawable drawable) {
            // Weighs entries in bytes to match the byte limit: a 100 by 100 ARGB_8888 bitmap
            // counts as 40,000.
            return drawable.getBitmap().getByteCount();
        }
    };

    /** The context is not kept: one cache serves the whole process. */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** Returns the cached drawable, or null after starting the task that loads it. */
    public BitmapDrawable getBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
