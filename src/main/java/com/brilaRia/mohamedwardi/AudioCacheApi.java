/*
 * Declares the calls a bound client makes on the audio cache, keyed by track uri or by cache file
 * name. Its entry methods share names and argument types with AudioCacheMap's getters and setters,
 * and the download methods add overwrite, autoplay and a PendingIntent for the client.
 */
package com.brilaRia.mohamedwardi;

import android.app.PendingIntent;

/**
 * What a bound client may ask of the audio cache: query entries, change them, switch or merge
 * cache files, and download or delete tracks.
 */
public interface AudioCacheApi {
    boolean containsItem(String key);

    CacheItem getCacheItem(String key);

    boolean isCached(String key);

    String getFilePath(String key);

    String getDownloadPath(String key);

    void loadCacheFile(String filename);

    void setCurrentFile(String filename);

    void setItemStatus(String key, CacheItem.Status status);

    void setItemProgress(String key, int progress);

    /**
     * Takes the same arguments as AudioCacheMap.setProgressState, for a step that changes progress
     * and status together.
     */
    void setItemProgressState(String key, int progress, CacheItem.Status status);

    void setItemFlag(String key, boolean value);

    String getCacheDirectory();

    boolean downloadFile(String uri);

    boolean startDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent);

    void cancelDownload(String uri);

    boolean deleteCacheFile(String uri);
}
