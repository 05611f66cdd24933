/*
 * Creates each media cache and bitmap pool lazily on its first request by id, then hands the same
 * one out afterwards, through a single shared instance.
 */
package com.selrorex.onemms.datamodel.media;

import android.util.SparseArray;

/**
 * The app's media caches and their bitmap pools, by id (1: contact images, 2: the user's avatar).
 */
public class MediaCacheManager {
    /**
     * MediaCache doesn't override sizeOf, so this caps each cache at 32 entries.
     */
    private static final int DEFAULT_CACHE_SIZE = 32;
    private static MediaCacheManager sInstance = new MediaCacheManager();

    private final SparseArray<MediaCache<?>> mCaches = new SparseArray<MediaCache<?>>();
    private final SparseArray<BitmapPool> mPools = new SparseArray<BitmapPool>();

    public static MediaCacheManager get() {
        return sInstance;
    }

    public synchronized MediaCache<?> getOrCreateMediaCacheById(int id) {
        MediaCache<?> cache = mCaches.get(id);
        if (cache == null) {
            cache = new MediaCache<Object>(id, DEFAULT_CACHE_SIZE);
            mCaches.put(id, cache);
        }
        return cache;
    }

    /**
     * Pools are kept apart from caches, so asking for one doesn't create the other.
     */
    public synchronized BitmapPool getOrCreateBitmapPoolForCache(int id) {
        BitmapPool pool = mPools.get(id);
        if (pool == null) {
            pool = new BitmapPool();
            mPools.put(id, pool);
        }
        return pool;
    }
}
