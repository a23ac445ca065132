/*
 * Keeps an audio download cache in memory as an AudioCacheMap and coordinates the background
 * services that load, save, update and download it, all through local broadcasts. Callers act
 * through the AudioCacheApi methods or by starting the service with an action intent. The service
 * then starts AudioCacheLoader, AudioCacheSaver, AudioCacheUpdater or FileDownloader, and four
 * inner receivers pick up their result broadcasts, update the current map and rebroadcast under
 * AudioCache actions. Maps are kept per cache filename in a static registry, with currentFilename
 * naming the one in use, while loadingFilename and savingFilename refuse repeat requests for a
 * file already in progress and filter out stale results. A counter of unreleased download requests
 * keeps the service in the foreground, and when it falls to zero the current map is saved if it
 * changed. onCreate must run before any broadcast is sent, because it creates the broadcast
 * manager and registers the receivers.
 */
package com.brilaRia.mohamedwardi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Fixed entry limit handed to every AudioCacheMap this service creates: the field initializer,
     * selectCache and onCreate all use it. It is static so the field initializer can call it
     * before the service is created.
     */
    static int getCapacity() {
        return 1024;
    }

    /**
     * URIs that still hold a share of the foreground counter. The set is created lazily by
     * markPending, and each release path resets it to null once its last URI is removed, so null
     * and empty mean the same thing.
     */
    private Set<String> pendingDownloads;

    /**
     * Number of startDownload calls not yet released. Example: two downloads start, so the count
     * is 2; the first DOWNLOADED brings it to 1 and the notification stays; the second brings it
     * to 0, which triggers saveIfChanged and stopForeground(true).
     */
    private int foregroundCount;

    /**
     * Built once and reused, so the PROGRESS handler and startDownload both edit the same builder;
     * whatever one sets, such as the progress bar, stays until the other overwrites it.
     */
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;


    /**
     * The "audio_cache" channel used here is created in onCreate on Android O and later.
     * setOnlyAlertOnce keeps the frequent progress updates from alerting the user again each time.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Every call adds one share, but startForeground always reuses the same notification id, so a
     * single notification is shown whatever the count; each share must later be released exactly
     * once by one of the release paths.
     */
    private void startForegroundNotification(Notification notify) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notify);
    }

    /**
     * Gives back the share of a download that never reached the downloader; at zero, unsaved
     * changes are written and the foreground notification is removed.
     */
    private void releaseForeground() {
        foregroundCount--;
        // The clamp keeps an extra release from driving the count negative, which would otherwise
        // make the next start leave the count at 0 and tear down the notification too early.
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Static, so maps survive across service instances and can be reached by filename from
     * anywhere in the process. It is created on the first put; ConcurrentHashMap rejects null keys
     * and values, which putCacheMap and getCacheMap guard against.
     */
    private static Map<String,AudioCacheMap> cacheRegistry;

    /**
     * An empty or null filename is ignored. Passing a null map removes the entry instead of
     * storing it, so a later getCacheMap for that name returns null.
     */
    public static void putCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0)
            return;

        if (cacheRegistry == null) {
            cacheRegistry = new ConcurrentHashMap<String,AudioCacheMap>();
        }
        if (cacheRegistry != null) {
            if (cacheMap != null) {
                cacheRegistry.put(filename, cacheMap);
            }
            else {
                cacheRegistry.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name, for an unknown name, and before anything has ever
     * been registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        return (filename != null && filename.length() > 0 && cacheRegistry != null) ? cacheRegistry.get(filename) : null;
    }

    private static final String PREFS_NAME = "AudioCacheService";
    /**
     * The stored preference key is this prefix followed by the cache filename, so each file gets
     * its own boolean flag.
     */
    private static final String PREF_NOT_FOUND = "notfound_";

    /**
     * Flags a cache file so that loadCacheFile will not ask to merge it again. It is called after
     * a merged file has been deleted, and when a merge load reports the file missing. apply()
     * writes the preference asynchronously.
     */
    private static void markNotFound(Context context, String filename)
    {
        if (filename == null || filename.length() <= 0)
            return;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean(PREF_NOT_FOUND + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * Assigned in onCreate; every notify method and the error path of the downloader receiver use
     * it, so none of them can be called before onCreate runs.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Attached to every map the service creates or adopts, so an eviction in any of them is
     * reported: a DELETED broadcast when the file was removed, or an error broadcast carrying the
     * filename when it could not be.
     */
    private AudioCacheMap.EvictionListener evictionListener = new AudioCacheMap.EvictionListener() {
        @Override
        public void onEvicted(String key, String filename, boolean deleted) {
            if (deleted)
                notifyDeleted(key, filename);
            else
                notifyErrorMessage(key, getString(R.string.unable_to_delete_file, filename));
        }
    };

    /**
     * Built while the service object is constructed, but it gets no status listener until onCreate
     * attaches cacheListener.
     */
    private AudioCacheMap cache = new AudioCacheMap(getCapacity(), evictionListener);
    /**
     * Empty means no cache file has been chosen yet; setCurrentFile relies on that to merge the
     * items gathered so far into the first file selected.
     */
    private String currentFilename = "";

    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * The file each request is working on, used to refuse a duplicate request and to drop result
     * broadcasts that belong to another file.
     */
    private String loadingFilename;
    private String savingFilename;
    private String queuedFilename = "";
    /**
     * hasChanged compares these two times; lastChangeTime moves on every status change and merge,
     * while lastSaveTime moves only when a save is confirmed.
     */
    private long lastSaveTime;
    private long lastChangeTime;

    private StatusListener statusListener;

    /**
     * Installed as the status listener of each adopted map. Every status change stamps
     * lastChangeTime, so hasChanged turns true and the next saveIfChanged writes the map; the
     * change is also broadcast as STATUS_CHANGE and passed on to statusListener when one is set.
     */
    private StatusListener cacheListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            notifyStatus(key, status);
            if (statusListener != null)
                statusListener.onStatusChanged(key, status);
        }
    };

    /**
     * Receives the outcome of a save started by startSaver. Every outcome clears savingFilename
     * and then runs any load queued behind the save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.app.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                // A broadcast for any file other than the one being saved is ignored, so a late
                // result from an earlier save cannot clear the state of the current one.
                if (filename == null || !filename.equals(savingFilename))
                    return;

                // lastSaveTime is set here, on confirmation, not when the save starts, and only for
                // the current file. A save that fails or is cancelled, or that wrote a file switched
                // away from, therefore leaves hasChanged() true.
                if (filename.equals(currentFilename))
                    lastSaveTime = System.currentTimeMillis();
                notifySaved(filename);

                // Clearing this lets startSaver accept a new save of the same file, since it
                // refuses a filename equal to savingFilename.
                savingFilename = "";

                // A queued load waits for the save to finish, so the file is read only after its
                // latest contents are written.
                if (queuedFilename != null && queuedFilename.length() > 0) {
                    loadFile(queuedFilename);
                    queuedFilename = "";
                }
            }
            else if ("com.example.app.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                if (filename == null || !filename.equals(savingFilename))
                    return;

                // A cancelled save leaves lastSaveTime alone, so hasChanged stays true and the
                // next saveIfChanged tries again.
                notifyCancelled(filename);

                savingFilename = "";

                if (queuedFilename != null && queuedFilename.length() > 0) {
                    loadFile(queuedFilename);
                    queuedFilename = "";
                }
            }
            else if ("com.example.app.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                if (filename == null || !filename.equals(savingFilename))
                    return;

                notifyError();

                savingFilename = "";

                if (queuedFilename != null && queuedFilename.length() > 0) {
                    loadFile(queuedFilename);
                    queuedFilename = "";
                }
            }
        }
    }

    /**
     * Receives the outcome of the loader. A LOADED result that carries MERGE_AND_DELETE comes from
     * loadCacheFile and is folded into the current cache; any other LOADED result is applied only
     * when it is for the current file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.app.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                if (filename == null || filename.length() <= 0)
                    return;

                boolean mergeAndDelete = intent.getBooleanExtra("com.example.app.extra.MERGE_AND_DELETE", false);

                if (mergeAndDelete) {
                    // merge the loaded cache into the current one, then drop the loaded file
                    boolean success = false;
                    // A file is never merged into itself; for the current file, the branch below
                    // handles the load instead.
                    if (filename.length() > 0 && !filename.equals(currentFilename)) {
                        // When no map is registered under the loaded name, nothing is merged, no
                        // LOADED broadcast is sent and the file is kept.
                        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
                        if (cacheMap != null) {
                            cacheMap.evictionListener = evictionListener;
                            cacheMap.statusListener = cacheListener;
                            // merge is skipped when both references are the same object. After
                            // this step the loaded map becomes the current one and is registered
                            // under the current filename, so the name that was loaded no longer
                            // owns it.
                            if (cacheMap != cache && cache != null) {
                                cacheMap.merge(cache);
                            }
                            cache = cacheMap;
                            AudioCacheService.putCacheMap(currentFilename, cache);

                            // getFileStreamPath resolves the name inside the app's private files
                            // directory. The merged file is deleted in the background and the
                            // result is ignored; markNotFound then keeps it from being merged
                            // again.
                            File file = getFileStreamPath(filename);
                            final String oldFilePath = file.getAbsolutePath();
                            if (file.exists()) {
                                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success) {
                                    }
                                }).execute(oldFilePath);
                            }

                            markNotFound(AudioCacheService.this, filename);

                            if (filename.length() > 0) {
                                if (AudioCacheService.cacheRegistry != null)
                                    AudioCacheService.cacheRegistry.remove(filename);
                            }

                            success = true;
                        }
                    }
                    if (success) {
                        // Stamping the change time makes hasChanged true, so the merged contents
                        // are written to the current file at the next save.
                        lastChangeTime = System.currentTimeMillis();
                        notifyLoaded(filename);
                    }
                }
                else if (filename.equals(currentFilename)) {
                    selectCache(filename, true);
                    if (filename.equals(queuedFilename))
                        queuedFilename = "";

                    lastChangeTime = System.currentTimeMillis();
                    notifyLoaded(filename);

                    loadingFilename = "";
                }
            }
            else if ("com.example.app.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                if (filename == null || !filename.equals(loadingFilename))
                    return;

                notifyCancelled(filename);

                loadingFilename = "";
            }
            else if ("com.example.app.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.example.app.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename == null || !filename.equals(loadingFilename))
                        return;

                    notifyError();

                    loadingFilename = "";
                }
            }
            else if ("com.example.app.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.app.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.example.app.extra.MERGE_AND_DELETE", false);
                // Merge failures are dropped without a broadcast; the file is not flagged, so a
                // later loadCacheFile will try it again.
                if (mergeAndDelete)
                    return;

                if (filename == null || !filename.equals(loadingFilename))
                    return;

                notifyError();

                loadingFilename = "";
            }
        }
    }

    /**
     * Makes the map registered under filename current and always sets currentFilename last. With
     * no registered map, an empty one is created, registered and loaded; its LOADED result later
     * calls this again and finds that map. With merge set and a different map in use, that map is
     * merged into the registered one first.
     */
    private void selectCache(String filename, boolean merge) {
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        if (cacheMap == null) {
            cache = new AudioCacheMap(getCapacity(), evictionListener);
            cache.statusListener = cacheListener;
            AudioCacheService.putCacheMap(filename, cache);
            loadFile(filename);
        }
        else {
            cacheMap.evictionListener = evictionListener;
            cacheMap.statusListener = cacheListener;
            if (merge && cache != null && cacheMap != cache) {
                cacheMap.merge(cache);
            }
            cache = cacheMap;
        }
        currentFilename = filename;
    }

    /**
     * Refuses an empty name, a null map and a file already being saved. The map is registered
     * under the filename before the saver starts, so it can be found through getCacheMap(filename)
     * while the save runs.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0 || cacheMap == null || filename.equals(savingFilename))
            return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        AudioCacheService.putCacheMap(filename, cacheMap);
        intent.putExtra("com.example.app.extra.FILENAME", filename);
        savingFilename = filename;
        ContextCompat.startForegroundService(this, intent);
    }

    private void saveCache(String filename) {
        startSaver(filename, cache);
    }

    /**
     * Starts an ordinary load, without merge, of one file. A request for the file already loading
     * is ignored, but a different file replaces loadingFilename, so results for the earlier file
     * are then dropped.
     */
    final void loadFile(String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(loadingFilename))
            return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.example.app.extra.FILENAME", filename);
        loadingFilename = filename;
        startService(intent);

        if (filename.equals(queuedFilename))
            queuedFilename = "";
    }

    /**
     * Example: a change at t=100 followed by a save confirmed at t=150 gives false; a change at
     * t=200 gives true again. Equal times count as unchanged.
     */
    private boolean hasChanged() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * All notify methods send local broadcasts with CATEGORY_DEFAULT. The save, load and cancel
     * results carry FILENAME; errors carry FILE and, when known, ERROR_MESSAGE; download events
     * carry FROM_URI and TO_PATH.
     */
    final void notifySaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no ERROR_MESSAGE, used when a load, save or
     * download fails without a message.
     */
    final void notifyError() {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FILE", "");

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.example.app.extra.FILE", file);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * FROM_URI holds the cache key, which is the source URI, and TO_PATH holds the local file
     * path.
     */
    final void notifyDownloading(String file, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FROM_URI", file);
        intent.putExtra("com.example.app.extra.TO_PATH", path);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyDownloaded(String file, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FROM_URI", file);
        intent.putExtra("com.example.app.extra.TO_PATH", path);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyDeleted(String file, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FROM_URI", file);
        intent.putExtra("com.example.app.extra.TO_PATH", path);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyAlreadyInCache(String file, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.FROM_URI", file);
        intent.putExtra("com.example.app.extra.TO_PATH", path);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name, so a receiver can turn it back with
     * CacheItem.Status.valueOf; status must be non-null because name() is called on it.
     */
    final void notifyStatus(String file, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.example.app.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.app.extra.STATUS", status.name());
        intent.putExtra("com.example.app.extra.FILE", file);

        localBroadcastManager.sendBroadcast(intent);
    }

    final boolean isPending(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Adding a URI that is already present has no effect, since this is a set; startDownload also
     * returns early for a pending URI, so a repeat request does not take a second foreground
     * share.
     */
    private void markPending(String uri) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<String>();
        pendingDownloads.add(uri);
    }

    /**
     * Saves only the current file; with an empty currentFilename, startSaver ignores the request.
     */
    private void saveIfChanged() {
        if (hasChanged()) {
            startSaver(currentFilename, cache);
        }
    }

    /**
     * Handles FileDownloader broadcasts. Each one carries the cache filename recorded by
     * startDownload, so a download started while another file was current still reaches the right
     * place: it updates the current map only if that map holds the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String filename = intent.getStringExtra("com.example.app.extra.AUDIO_CACHE_FILENAME");
            // True when the download was started while the current file was current; otherwise
            // events apply here only if the URI is a key of the current map.
            boolean isCurrentCache = filename != null && filename.equals(currentFilename);

            if ("com.example.app.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
                if (uri == null || uri.length() <= 0)
                    return;

                if (!isCurrentCache && !cache.containsKey(uri))
                    return;

                String toPath = intent.getStringExtra("com.example.app.extra.TO_PATH");

                cache.setStatus(uri, CacheItem.Status.DOWNLOADING);
                // Adds the URI to the pending set even when this service did not start it, without
                // taking a foreground share.
                markPending(uri);
                notifyDownloading(uri, toPath);
            }
            if ("com.example.app.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
                if (uri == null || uri.length() <= 0)
                    return;
                boolean released = false;

                // The item is flagged and marked DOWNLOADED before autoplay is sent, so whatever
                // the PendingIntent opens sees the file as cached. A cancelled PendingIntent is
                // ignored.
                if (isCurrentCache || cache.containsKey(uri)) {
                    String toPath = intent.getStringExtra("com.example.app.extra.TO_PATH");
                    cache.setFlag(uri, true);
                    cache.setStatus(uri, CacheItem.Status.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.example.app.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.example.app.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // Release is decided before the URI is removed from the pending set below,
                    // because isPending would be false afterwards.
                    if (isCurrentCache || isPending(uri)) {
                        released = true;
                    }
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    notifyDownloaded(uri, toPath);

                }
                // Same release rule as releaseForeground: decrement, and at zero save any changes
                // and remove the notification.
                if (released) {
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }

                // For a download that belongs to another cache file, AudioCacheUpdater records it
                // in that file. All original extras, including AUTOPLAY, are copied, and KEY and
                // PATH are added for the updater. The name and path must be non-empty.
                if (!isCurrentCache) {
                    // the download belongs to another cache file; let the updater record it there
                    String toPath = intent.getStringExtra("com.example.app.extra.TO_PATH");

                    if (filename != null && !filename.isEmpty() && toPath != null && !toPath.isEmpty()) {
                        Intent newIntent = new Intent(getApplicationContext(), AudioCacheUpdater.class);
                        newIntent.setAction("com.example.app.AudioCacheUpdater.action.SET_DOWNLOADED");
                        if (intent != null) {
                            newIntent.putExtras(intent.getExtras());
                        }

                        newIntent.putExtra("com.example.app.extra.AUDIO_CACHE_FILENAME", filename);

                        newIntent.putExtra("com.example.app.extra.KEY", uri);
                        newIntent.putExtra("com.example.app.extra.PATH", toPath);
                        ContextCompat.startForegroundService(AudioCacheService.this, newIntent);
                    }
                }

            }
            else if ("com.example.app.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
                if (uri == null || uri.length() <= 0)
                    return;

                if (!isCurrentCache && !cache.containsKey(uri))
                    return;

                // Missing byte counts default to 0. Only the last path segment is shown as text:
                // for "/data/files/audio/track.mp3" the notification reads "track.mp3", and if
                // there is no '/', a backslash is tried instead.
                long prog = intent.getLongExtra("com.example.app.extra.PROGRESS_BYTES", 0);
                long max = intent.getLongExtra("com.example.app.extra.TOTAL_BYTES", 0);
                String fname = intent.getStringExtra("com.example.app.extra.TO_PATH");
                if (fname == null)
                    fname = "";
                else {
                    int pos = fname.lastIndexOf('/');
                    if (pos < 0)
                        pos = fname.lastIndexOf('\\');
                    if (pos >= 0)
                        fname = fname.substring(pos+1);
                }

                Notification notify = getNotificationBuilder()
                        .setContentText(fname)
                        .setProgress((int) max, (int) prog, false)
                        .build();
                // Uses the same id as startForeground, so the foreground notification is updated
                // in place rather than a second one being posted.
                notificationManager.notify(R.id.audio_download_notification, notify);
            }
            else if ("com.example.app.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
                if (uri == null || uri.length() <= 0)
                    return;
                // Setting CANCELLED goes through the map's status listener, which broadcasts the
                // change; no separate cancel broadcast is sent.
                if (isCurrentCache || cache.containsKey(uri)) {
                    cache.setStatus(uri, CacheItem.Status.CANCELLED);

                    if (isCurrentCache || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.example.app.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
                if (uri == null || uri.length() <= 0)
                    return;
                boolean released = false;
                if (isCurrentCache || cache.containsKey(uri)) {
                    cache.setStatus(uri, CacheItem.Status.ERROR);

                    // A message from the downloader is forwarded with the URI as FILE; without
                    // one, the generic empty error is sent.
                    String errMessage = intent.getStringExtra("com.example.app.extra.ERROR_MESSAGE");
                    if (errMessage != null && errMessage.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.example.app.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.example.app.extra.ERROR_MESSAGE", errMessage);
                        errorIntent.putExtra("com.example.app.extra.FILE", uri);

                        localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        notifyError();
                    }
                    if (isCurrentCache || isPending(uri)) {
                        released = true;
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                    }
                }

                if (released) {
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles the outcome of SET_DOWNLOADED requests sent for downloads that belong to another
     * cache file. The downloader receiver removes a pending URI when it releases it, so the
     * release here runs only for URIs still pending, such as ones the current map did not hold.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.app.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.KEY");
                if (uri == null || uri.length() <= 0)
                    return;

                String toPath = intent.getStringExtra("com.example.app.extra.PATH");
                boolean autoplay = intent.getBooleanExtra("com.example.app.extra.AUTOPLAY", false);
                if (autoplay) {
                    PendingIntent pendingIntent = intent.getParcelableExtra("com.example.app.extra.AUTOPLAY_INTENT");
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }

                // Either way DOWNLOADED is broadcast; only a still-pending URI also gives back its
                // foreground share.
                if (isPending(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    notifyDownloaded(uri, toPath);
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                else {
                    notifyDownloaded(uri, toPath);
                }

            }
            else if ("com.example.app.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.KEY");
                if (uri == null || uri.length() <= 0)
                    return;

                if (isPending(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
            else if ("com.example.app.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.example.app.extra.KEY");
                if (uri == null || uri.length() <= 0)
                    return;

                if (isPending(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a binder wrapping this service, which lets bound clients call the AudioCacheApi
        // methods directly.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again later.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O; the low-importance channel, hidden on the lock
        // screen and without badge, lights or vibration, keeps download progress quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);

        }

        // Replaces a missing or EMPTY map, then attaches cacheListener, which the field
        // initializer could not do.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getCapacity(), evictionListener);
        }
        cache.statusListener = cacheListener;

        // Each receiver is registered at most once; the matching progress field is reset at the
        // same time, so results for requests made before this point are ignored.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.app.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.app.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.example.app.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.example.app.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.app.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.app.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.example.app.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.example.app.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);

                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.app.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.example.app.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.example.app.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.example.app.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);

                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.app.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.example.app.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.example.app.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before saveIfChanged, so the SAVED result of this last save
        // is not seen by this instance and lastSaveTime is not updated.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;

            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // The map may still be held in the static registry, so its listeners are cleared to stop
        // it calling into this destroyed service. With cache null, the API getters return their
        // defaults.
        if (cache != null) {
            cache.statusListener = null;
            cache.evictionListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM do nothing beyond starting the service. SAVE_CACHE and LOAD_CACHE
        // fall back to the current filename when none is given.
        String action = intent.getAction();
        if (action.equals("com.example.app.AudioCache.action.START")) {
        }
        else if (action.equals("com.example.app.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;
            // With ONLY_IF_CHANGED set, the save runs only when hasChanged is true; without it,
            // the save always runs.
            boolean saveIfChanged = intent.getBooleanExtra("com.example.app.extra.ONLY_IF_CHANGED", false);
            if (!saveIfChanged || hasChanged())
                saveCache(filename);
        }
        else if (action.equals("com.example.app.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.example.app.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;
            loadFile(filename);
        }
        else if (action.equals("com.example.app.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.example.app.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.app.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.app.extra.AUTOPLAY", false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.example.app.extra.AUTOPLAY_INTENT");

            startDownload(uri, overwrite, autoplay, pendingIntent);
        }
        else if (action.equals("com.example.app.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.example.app.extra.FROM_URI");

            deleteCacheFile(uri);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    // region AudioCacheApi

    @Override
    public final boolean containsItem(String key) {
        // Each API call works on the current map; once onDestroy has cleared it, the calls return
        // false, an empty item or an empty string.
        return cache != null ? cache.containsKey(key) : false;
    }

    @Override
    public final CacheItem getCacheItem(String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final boolean isCached(String key) {
        return cache != null ? cache.isCached(key) : false;
    }

    @Override
    public final String getFilePath(String key) {
        return cache != null ? cache.getFilePath(key) : "";
    }

    @Override
    public final String getDownloadPath(String key) {
        return cache != null ? cache.getDownloadPath(key) : "";
    }

    @Override
    public final void loadCacheFile(String filename) {
        // Asks the loader to merge another cache file into the current one; the result arrives at
        // AudioCacheLoaderReceiver. Files flagged not found and the current file are skipped.
        // filename must be non-null, since length() is called on it.
        boolean notfound = false;
        if (filename.length() > 0) {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null)
                notfound = prefs.getBoolean(PREF_NOT_FOUND + filename, false);
            if (!notfound && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.app.extra.FILENAME", filename);
                intent.putExtra("com.example.app.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    @Override
    public final void setCurrentFile(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename))
                    return;
                // With no file chosen yet, the items gathered so far are merged into the new
                // file's map. Otherwise the old map is registered and saved under its own name,
                // and the new one is selected without merging, as it is when no cache exists.
                if (currentFilename == null || currentFilename.length() <= 0) {
                    selectCache(filename, true);
                    return;
                }
                else {
                    AudioCacheService.putCacheMap(currentFilename, cache);
                    saveCache(currentFilename);
                }
            }
            selectCache(filename, false);
        }
    }

    @Override
    public final void setItemStatus(String key, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final void setItemProgress(String key, int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    @Override
    public final void setItemProgressState(String key, int progress, CacheItem.Status status) {
        if (cache != null) {
            cache.setProgressState(key, progress, status);
        }
    }

    @Override
    public final void setItemFlag(String key, boolean value) {
        if (cache != null) {
            cache.setFlag(key, value);
        }
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    @Override
    public final boolean downloadFile(String uri) {
        return startDownload(uri, false, false, null);
    }

    @Override
    public final boolean startDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        // A URI that is already pending returns true at once, without taking another foreground
        // share.
        if (isPending(uri)) {
            return true;
        }

        // The foreground share is taken first; every return below either keeps it for the queued
        // download or gives it back through releaseForeground. Example: with a null cache the
        // count goes 1 then 0, so the notification is removed and false is returned.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());

        if (cache != null && uri != null && uri.length() > 0) {
            String toPath;
            // Unless overwrite is set, an item already cached whose file still exists is reported
            // as ALREADY_IN_CACHE and set to READY, with no download.
            if (!overwrite && cache.isCached(uri)) {
                toPath = cache.getFilePath(uri);
                if (new File(toPath).exists()) {
                    cache.setStatus(uri, CacheItem.Status.READY);
                    notifyAlreadyInCache(uri, toPath);
                    releaseForeground();
                    return true;
                }
            }

            if (!NetworkUtils.isOnline()) {
                releaseForeground();
                return false;
            }

            {
                cache.setStatus(uri, CacheItem.Status.QUEUED);

                // The cache directory is created if needed; setPath must run before getFilePath
                // below, which reads the path just stored.
                File dir = new File(cache.getDirectory());
                dir.mkdirs();

                toPath = cache.createDownloadPath(uri);
                cache.setPath(uri, toPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.example.app.extra.FROM_URI", uri);
                intent.putExtra("com.example.app.extra.TO_PATH", cache.getFilePath(uri));
                intent.putExtra("com.example.app.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.example.app.extra.AUTOPLAY", autoplay);
                // Records the current filename so result broadcasts can be matched with
                // isCurrentCache, even if the current file changes while the download runs.
                intent.putExtra("com.example.app.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.example.app.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra("com.example.app.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // The downloader always gets OVERWRITE false, whatever the caller asked for.
                intent.putExtra("com.example.app.extra.OVERWRITE", false);

                // The list sent as unacceptable MIME types holds text/html.
                ArrayList<String> acceptables = new ArrayList<String>();
                acceptables.add("text/html");
                intent.putStringArrayListExtra("com.example.app.extra.UNACCEPTABLE_MIME_TYPES", acceptables);

                startService(intent);

                // Marked pending only after the downloader has been started, so the DOWNLOADED,
                // CANCELLED and ERROR handlers can release this share.
                markPending(uri);

                return true;
            }
        }
        releaseForeground();
        return false;

    }

    @Override
    public final void cancelDownload(String uri) {
        if (cache == null || uri == null || uri.length() <= 0)
            return;
        // Only QUEUED or DOWNLOADING items are cancelled. The outcome comes back as a downloader
        // CANCELLED broadcast, which sets the status and releases the foreground share.
        CacheItem.Status status = cache.getStatus(uri);
        if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
            Intent intent = new Intent("com.example.app.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.example.app.extra.FROM_URI", uri);
            intent.putExtra("com.example.app.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.example.app.extra.AUDIO_CACHE_FILENAME", currentFilename);

            startService(intent);
        }
    }

    @Override
    public final boolean deleteCacheFile(final String uri) {
        // Acts only on a cached item, and only while NetworkUtils.isOnline() is true. It returns
        // true whenever these checks pass, even if the stored path is empty and nothing changes.
        if (cache != null && uri != null && uri.length() > 0 && NetworkUtils.isOnline() && cache.isCached(uri)) {
            final String oldFilePath = cache.getFilePath(uri);
            // The map is captured so the callback updates the map that held the item, even if
            // another file becomes current before the background delete finishes.
            final AudioCacheMap cacheMap = cache;
            if (oldFilePath != null && oldFilePath.length() > 0) {
                File file = new File(oldFilePath);
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleted(boolean success) {
                            if (success) {
                                cacheMap.setFlag(uri, false);
                                cacheMap.setStatus(uri, CacheItem.Status.READY);
                                notifyDeleted(uri, oldFilePath);
                            }
                            else {
                                notifyErrorMessage(uri, getString(R.string.unable_to_delete_file, oldFilePath));
                            }
                        }
                    }).execute(oldFilePath);
                }
                else {
                    // When the file is already gone, the item is reset at once, with no DELETED
                    // broadcast.
                    cache.setFlag(uri, false);
                    cache.setStatus(uri, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    // endregion AudioCacheApi

}
