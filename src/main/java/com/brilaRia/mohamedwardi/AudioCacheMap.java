/*
 * Keeps the download state of tracks in a LinkedHashMap in access order, so each get or put moves
 * a key to the end and the first key is the one unused longest; evictPastCapacity removes from the
 * front until the size is back within capacity. Setters go through obtain, which creates an empty
 * entry for an unknown key, so setting a field also counts as a use and can evict another entry.
 */
package com.brilaRia.mohamedwardi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache index: one CacheItem per track uri, least recently used first. Past its capacity the
 * eldest entry is dropped and its file deleted. The loader, saver and updater services use a map on
 * their own threads, so each method that reads or changes the entries locks the map while it does
 * (setStatus tells its listener after the lock is let go). merge and setProgressState are not
 * synchronized: they call those methods one after another, and another thread can act between the
 * calls. getDirectory and createDownloadPath read only the static folder and take no lock.
 */
public class AudioCacheMap {
    /**
     * Told of each entry dropped past the capacity: deleted is false when its file stayed.
     */
    public interface EvictionListener {
        void onEvicted(String key, String filename, boolean deleted);
    }

    /**
     * With capacity 0 anything put or obtained is evicted at once, so this map stays empty and its
     * getters answer as for a missing key.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * The folder that holds the downloaded files; the application sets it at start.
     */
    private static String directory = "";

    public EvictionListener evictionListener;
    /**
     * Called by setStatus only when the status really changes, after the lock is let go.
     */
    public StatusListener statusListener;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(int capacity, EvictionListener evictionListener) {
        this.capacity = capacity;
        this.evictionListener = evictionListener;
        // The true makes iteration follow access order: get and put move a key to the end,
        // containsKey and entries do not.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);
    }

    static void setDirectory(String path) {
        directory = path;
    }

    /**
     * Takes in every entry of the other map; where both hold a key, the other map's entry wins.
     */
    public void merge(AudioCacheMap other) {
        // The CacheItem objects are stored as they are, so both maps then share them and a change
        // through either shows in both. Each put can evict: with capacity 2, this {a} and other
        // {b, c}, putting b gives {a, b}, putting c gives {a, b, c}, and a is evicted.
        for (Map.Entry<String, CacheItem> entry : other.entries()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A copy of the entries, least recently used first.
     */
    public synchronized List<Map.Entry<String, CacheItem>> entries() {
        // The list is separate from the map, so callers can loop over it while other threads put
        // or evict; the CacheItems in it are the live ones.
        return new ArrayList<Map.Entry<String, CacheItem>>(items.entrySet());
    }

    public synchronized void put(String key, CacheItem item) {
        items.put(key, item);
        // A new key past the capacity evicts the eldest entry and deletes its file before put
        // returns; an existing key only moves to the end.
        evictPastCapacity();
    }

    public synchronized boolean containsKey(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // The empty item for a missing key is not stored, so changing it leaves the map as it was.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.flag;
    }

    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    /**
     * Where the track of this key is or would be downloaded to.
     */
    public synchronized String getDownloadPath(String key) {
        CacheItem item = items.get(key);
        // An entry with an empty path also gets a new path, and calls in different milliseconds
        // give different names.
        return item != null && item.path.length() > 0 ? item.path : createDownloadPath(key);
    }

    public void setStatus(String key, CacheItem.Status status) {
        StatusListener listener;
        synchronized (this) {
            // obtain runs first, so even the early return for an unchanged status leaves a new key
            // in the map.
            CacheItem item = obtain(key);
            if (item.status == status)
                return;
            item.status = status;
            listener = statusListener;
        }
        // The listener was read under the lock but is called outside it, so listener code never
        // runs while other threads wait on this map.
        if (listener != null)
            listener.onStatusChanged(key, status);
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public synchronized void setProgress(String key, int progress) {
        obtain(key).progress = progress;
    }

    public void setProgressState(String key, int progress, CacheItem.Status status) {
        // Progress goes first, so a status listener reading the item already sees the new
        // progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    public synchronized void setFlag(String key, boolean value) {
        obtain(key).flag = value;
    }

    public synchronized void setPath(String key, String path) {
        obtain(key).path = path;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * A new file path in the cache folder, named after the uri's last segment.
     */
    public String createDownloadPath(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(directory, Integer.toHexString(uri.hashCode()) + "_"
                + System.currentTimeMillis() + "_" + name).getPath();
    }

    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
            // With capacity 0 this removes the item just added, yet obtain still returns it, so
            // the caller's change is lost.
            evictPastCapacity();
        }
        return item;
    }

    private void evictPastCapacity() {
        while (items.size() > capacity) {
            // The first entry in access order is the one unused longest.
            Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
            items.remove(eldest.getKey());
            File file = new File(eldest.getValue().path);
            // deleted is true when there was no path or no file, so the listener hears false only
            // when a file existed and delete failed.
            boolean deleted = eldest.getValue().path.length() == 0 || !file.exists() || file.delete();
            if (evictionListener != null)
                evictionListener.onEvicted(eldest.getKey(), eldest.getValue().path, deleted);
        }
    }
}
