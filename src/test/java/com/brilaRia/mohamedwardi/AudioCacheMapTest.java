/*
 * Unit tests of AudioCacheMap at capacity 3, covering least-recently-used eviction and merging
 * another map in. The listener records each eviction as key:deleted, so both the order and the
 * deletion results can be compared as a single string.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AudioCacheMapTest {
    private final List<String> evicted = new ArrayList<String>();
    private final AudioCacheMap map = new AudioCacheMap(3, new AudioCacheMap.EvictionListener() {
        @Override
        public void onEvicted(String key, String filename, boolean deleted) {
            evicted.add(key + ":" + deleted);
        }
    });

    @Test
    public void evictsTheLeastRecentlyUsedEntry() {
        map.setStatus("a", CacheItem.Status.QUEUED);
        map.setStatus("b", CacheItem.Status.QUEUED);
        map.setStatus("c", CacheItem.Status.QUEUED);
        // Reading a key counts as a use and moves a ahead of b and c, so b is the one evicted when
        // d is added.
        map.isCached("a");
        map.setStatus("d", CacheItem.Status.QUEUED);
        // Adding e evicts c, and both evictions report true for deleted even though neither entry
        // had a file on disk.
        map.setPath("e", "/no/such/file");

        assertEquals("[b:true, c:true]", evicted.toString());
        assertTrue(map.containsKey("a") && map.containsKey("d") && map.containsKey("e"));
    }

    @Test
    public void mergeKeepsBothSidesAndTheMergedEntryWins() {
        map.setStatus("a", CacheItem.Status.QUEUED);
        map.setStatus("b", CacheItem.Status.QUEUED);
        AudioCacheMap live = new AudioCacheMap(3, null);
        live.setStatus("b", CacheItem.Status.DOWNLOADED);
        live.setFlag("b", true);
        live.setStatus("c", CacheItem.Status.ERROR);

        // The merge brings in b's downloaded state and adds c, which gives three entries at
        // capacity 3, so nothing is evicted.
        map.merge(live);

        assertEquals(CacheItem.Status.QUEUED, map.getStatus("a"));
        assertTrue(map.isCached("b"));
        assertEquals(CacheItem.Status.ERROR, map.getStatus("c"));
        assertFalse(map.isCached("c"));
        assertTrue(evicted.isEmpty());
    }
}
