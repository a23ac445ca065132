/*
 * Runs one update per intent on its worker thread: it goes foreground, finds or builds the target
 * map, marks the key and writes the whole map back with AudioCacheSaver.write.
 */
package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records KEY as downloaded to PATH in the cache file AUDIO_CACHE_FILENAME, which
 * is not the current one. The map registered under that name is used, else the file is loaded;
 * then the file is saved. Replies SAVED, CANCELLED or ERROR with the extras it was given.
 */
public class AudioCacheUpdater extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.foregroundNotification(this));
        String filename = intent.getStringExtra("com.example.app.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.example.app.extra.KEY");
        String reply = "SAVED";
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null)
                cacheMap = file.exists() ? AudioCacheLoader.read(file)
                        : new AudioCacheMap(AudioCacheService.getCapacity(), null);
            if (cancelled) {
                reply = "CANCELLED";
            } else {
                // Status is set last, after path and flag, so a status listener on a registered
                // map finds them already set.
                cacheMap.setPath(key, intent.getStringExtra("com.example.app.extra.PATH"));
                cacheMap.setFlag(key, true);
                cacheMap.setStatus(key, CacheItem.Status.DOWNLOADED);
                AudioCacheSaver.write(file, cacheMap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reply = "ERROR";
        }
        Intent result = new Intent("com.example.app.AudioCacheUpdater.broadcast." + reply);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The reply carries every extra of the request, so receivers get KEY, PATH and the file
        // name back.
        result.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
