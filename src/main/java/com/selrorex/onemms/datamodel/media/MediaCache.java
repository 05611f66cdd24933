package com.selrorex.onemms.datamodel.media;

import android.util.LruCache;

/**
 * A memory cache of loaded media, keyed by its source.
 */
public class MediaCache<T> extends LruCache<String, T> {
    private final int mId;

    public MediaCache(int id, int maxSize) {
        super(maxSize);
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Drops everything, so each item is loaded again on its next use.
     */
    public void destroy() {
        evictAll();
    }
}
