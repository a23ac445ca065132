/*
 * Saves one registered cache map: onHandleIntent looks the map up in AudioCacheService by
 * FILENAME, writes it with write and broadcasts the outcome with FILENAME attached. The layout
 * write produces is the one AudioCacheLoader.read expects: an entry count, then key, path, status
 * name, progress and flag per entry, eldest first.
 */
package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the map registered with AudioCacheService under FILENAME to that file. Started with
 * startForegroundService, so it goes foreground first. Replies SAVED, CANCELLED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Set on the main thread in onDestroy and read on the worker thread, hence volatile; it is
     * checked once, before writing.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Shared with AudioCacheUpdater, so both go foreground under the same notification id and the
     * "audio_cache" channel.
     */
    static Notification foregroundNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build();
    }

    /**
     * Writes to a temporary file first, so a failed write leaves the old file whole.
     */
    static void write(File file, AudioCacheMap cacheMap) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        // FileOutputStream truncates any ".tmp" left by an earlier failed write, which also left
        // the target file untouched.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
        try {
            List<Map.Entry<String, CacheItem>> entries = cacheMap.entries();
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem item = entry.getValue();
                // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes,
                // which reaches the caller as IOException.
                out.writeUTF(entry.getKey());
                out.writeUTF(item.path);
                out.writeUTF(item.status.name());
                out.writeInt(item.progress);
                out.writeBoolean(item.flag);
            }
        } finally {
            out.close();
        }
        if (!temp.renameTo(file))
            throw new IOException("Unable to replace " + file);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_cache_notification, foregroundNotification(this));
        String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        // ERROR stays the reply when no map is registered under the name or when the write throws.
        String reply = "ERROR";
        if (cancelled) {
            reply = "CANCELLED";
        } else if (cacheMap != null) {
            try {
                write(getFileStreamPath(filename), cacheMap);
                reply = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent("com.example.app.AudioCacheSaver.broadcast." + reply);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.example.app.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
