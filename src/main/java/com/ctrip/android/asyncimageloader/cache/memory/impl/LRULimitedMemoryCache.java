package com.ctrip.android.asyncimageloader.cache.memory.impl;

import com.squareup.picasso.LruCache;

/**
 * The image memory cache, limited to a size in bytes; the least recently used images go first.
 * Picasso's LRU cache does the work.
 */
public class LRULimitedMemoryCache extends LruCache {

    public LRULimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }
}
