/*
 * Runs each load request on the IntentService worker thread: read parses the file in the layout
 * AudioCacheSaver.write produces, and onHandleIntent hands the new map to AudioCacheService unless
 * the service was destroyed meanwhile. Callers learn the outcome only from the local broadcast,
 * since nothing is returned.
 */
package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a cache file into a new map and registers it with AudioCacheService under the file's
 * name. Replies LOADED, FILE_NOT_FOUND, CANCELLED or ERROR, echoing FILENAME and
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Set on the main thread in onDestroy and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /**
     * Reads what AudioCacheSaver.write wrote, eldest entry first, so the order of use is kept.
     */
    static AudioCacheMap read(File file) throws IOException {
        // The map gets the service's capacity and no eviction listener; a file with more entries
        // than that drops the eldest while reading and deletes their downloaded files.
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getCapacity(), null);
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // A negative count reads no entries; a file cut short ends in EOFException, which is
            // an IOException.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                CacheItem item = CacheItem.empty();
                item.path = in.readUTF();
                item.status = CacheItem.Status.valueOf(in.readUTF());
                item.progress = in.readInt();
                item.flag = in.readBoolean();
                cacheMap.put(key, item);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a cache file: " + file, e);
        } finally {
            in.close();
        }
        return cacheMap;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
        String reply = "LOADED";
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            reply = "FILE_NOT_FOUND";
        } else {
            try {
                AudioCacheMap cacheMap = read(file);
                // The read itself is not interrupted; a destroy during it only keeps the map from
                // being registered.
                if (cancelled)
                    reply = "CANCELLED";
                else
                    AudioCacheService.putCacheMap(filename, cacheMap);
            } catch (IOException e) {
                reply = "ERROR";
            }
        }
        Intent result = new Intent("com.example.app.AudioCacheLoader.broadcast." + reply);
        // Receivers must list CATEGORY_DEFAULT in their filter, since every category on an intent
        // has to be in the filter for it to match.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.example.app.extra.FILENAME", filename);
        result.putExtra("com.example.app.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.example.app.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
