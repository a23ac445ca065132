/*
 * Callback that receives a cache key together with that entry's new status.
 */
package com.brilaRia.mohamedwardi;

/**
 * Told of every change of a cache entry's status.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.Status status);
}
