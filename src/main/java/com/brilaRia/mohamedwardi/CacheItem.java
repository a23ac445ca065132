/*
 * Holds the mutable state of one cache entry as public fields that callers read and write
 * directly; a new item starts with an empty path, READY status, zero progress and the flag off.
 */
package com.brilaRia.mohamedwardi;

/**
 * One entry of the audio cache: where its file is, how far its download got, and whether the file
 * has been downloaded (the flag).
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public Status status = Status.READY;
    public int progress;
    public boolean flag;

    /**
     * A new item that holds nothing yet.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
