/*
 * Robolectric tests of AudioCacheService, driven through its bound binder and its start commands
 * against a local HttpServer that serves a 200 KiB audio body and an HTML page. Host listens for
 * the service's local broadcasts: tests wait for a named action with await, let pending work run
 * with settle, and inspect what was received. Several tests call putCacheMap(name, null) to drop
 * the in-memory copy of a cache file, so that switching back to that file forces a real load from
 * disk.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String CACHE = "com.example.app.AudioCache.broadcast.";
    private static final String EXTRA = "com.example.app.extra.";
    /**
     * 200 KiB is larger than the downloader's 64 KiB buffer, so a download spans several reads and
     * several PROGRESS broadcasts.
     */
    private static final byte[] TRACK = new byte[200 * 1024];

    private HttpServer server;
    private String trackUri;
    private String pageUri;
    private Host host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // A repeating byte pattern instead of a uniform fill, so the byte-for-byte comparison
        // catches chunks that are misplaced or missing.
        for (int i = 0; i < TRACK.length; i++)
            TRACK[i] = (byte) (i * 31);
        // Port 0 binds any free port, which is read back below to build the uris.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .html get the page with a text/html type, and every other path gets
            // TRACK as audio/mpeg.
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            byte[] body = page ? "<html></html>".getBytes("UTF-8") : TRACK;
            // The charset parameter on the page's type checks that only the media type is compared
            // against refused types.
            exchange.getResponseHeaders().add("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        trackUri = base + "track.mp3";
        pageUri = base + "page.html";
        // Registers for every action a test waits for or looks up, including FileDownloader's own
        // PROGRESS and CANCELLED replies.
        host = new Host().listen(CACHE + "DOWNLOADING", CACHE + "DOWNLOADED", CACHE + "ALREADY_IN_CACHE",
                CACHE + "ERROR", CACHE + "DELETED", CACHE + "SAVED", CACHE + "LOADED", CACHE + "STATUS_CHANGE",
                "com.example.app.FileDownloader.broadcast.PROGRESS",
                "com.example.app.FileDownloader.broadcast.CANCELLED");
        service = bind();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private AudioCacheService bind() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        // onBind returns a ServiceBinder, so the test holds the service object itself; each setUp
        // binds a fresh instance.
        return ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
    }

    private void command(String action, String extra, String value) {
        Intent intent = new Intent("com.example.app.AudioCache.action." + action);
        if (extra != null)
            intent.putExtra(EXTRA + extra, value);
        // Every command carries ONLY_IF_CHANGED, which saveWritesTheIndexOnlyWhenItChanged relies
        // on to skip an unchanged save.
        intent.putExtra(EXTRA + "ONLY_IF_CHANGED", true);
        // Commands go to the same bound instance whose methods the tests query, so both act on one
        // service state.
        service.onStartCommand(intent, 0, 1);
    }

    private void downloaded(String uri) {
        // Asserts that the download started and waits for it to finish; the cleared list then lets
        // a test assert only on later broadcasts.
        assertTrue(service.downloadFile(uri));
        host.await(CACHE + "DOWNLOADED");
        host.received.clear();
    }

    @Test
    public void downloadFetchesTheTrackIntoTheCacheAndAutoplays() throws Exception {
        Intent download = new Intent("com.example.app.AudioCache.action.DOWNLOAD");
        download.putExtra(EXTRA + "FROM_URI", trackUri);
        download.putExtra(EXTRA + "AUTOPLAY", true);
        // An immutable broadcast PendingIntent serves as the autoplay hook; the last assertion
        // checks that the service sent it once the download finished.
        download.putExtra(EXTRA + "AUTOPLAY_INTENT",
                PendingIntent.getBroadcast(host.app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(download, 0, 1);

        host.await(CACHE + "DOWNLOADED");
        // DOWNLOADING must arrive before DOWNLOADED.
        assertTrue(host.actions().indexOf("DOWNLOADING") < host.actions().indexOf("DOWNLOADED"));
        Intent progress = host.find("com.example.app.FileDownloader.broadcast.PROGRESS");
        // The server sends Content-Length, so TOTAL_BYTES equals the track's size rather than -1.
        assertEquals(TRACK.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));
        assertTrue(service.isCached(trackUri));
        // The cached file is compared byte for byte with what the server sent.
        assertArrayEquals(TRACK, Files.readAllBytes(new File(service.getFilePath(trackUri)).toPath()));
        assertEquals("test.PLAY", shadowOf(host.app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void cachedTrackIsNotFetchedAgainAndNothingStartsOffline() {
        downloaded(trackUri);
        // startDownload of a cached uri still returns true but answers ALREADY_IN_CACHE, with no
        // new download and no foreground notification.
        assertTrue(service.startDownload(trackUri, false, false, null));
        host.settle();
        assertEquals(trackUri, host.find(CACHE + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "FROM_URI"));
        assertNull(host.find(CACHE + "DOWNLOADING"));
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());

        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A different uri is used so the refusal comes from being offline and not from the cache;
        // no service is started.
        assertFalse(service.downloadFile(trackUri + "?other"));
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());
    }

    @Test
    public void refusedTypeEndsInErrorAndKeepsNoFile() {
        assertTrue(service.downloadFile(pageUri));
        host.await(CACHE + "ERROR");
        // The ERROR state stays on the cache entry, and the .part cleanup leaves nothing at the
        // target path.
        assertEquals(CacheItem.Status.ERROR, service.getCacheItem(pageUri).status);
        assertFalse(new File(service.getFilePath(pageUri)).exists());
        assertFalse(service.isCached(pageUri));
    }

    @Test
    public void cancelStopsAQueuedDownload() {
        assertTrue(service.downloadFile(trackUri));
        // Cancelled right after it was queued, so FileDownloader replies CANCELLED, the entry is
        // marked CANCELLED and no file is written.
        service.cancelDownload(trackUri);
        host.await("com.example.app.FileDownloader.broadcast.CANCELLED");
        assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(trackUri).status);
        assertNull(host.find(CACHE + "DOWNLOADED"));
        assertFalse(new File(service.getFilePath(trackUri)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        downloaded(trackUri);
        String path = service.getFilePath(trackUri);
        command("DELETE", "FROM_URI", trackUri);
        // DELETED carries the removed file's path as TO_PATH.
        assertEquals(path, host.await(CACHE + "DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(trackUri));

        // Destroyed while the file is being deleted, the service still tells of it.
        downloaded(trackUri);
        command("DELETE", "FROM_URI", trackUri);
        service.onDestroy();
        host.await(CACHE + "DELETED");
    }

    @Test
    public void saveWritesTheIndexOnlyWhenItChanged() {
        // Making a file with nothing on disk current ends in an ERROR broadcast, which is awaited
        // first so it doesn't mix with the save's broadcasts.
        service.setCurrentFile("save-test");
        host.await(CACHE + "ERROR");
        service.setItemStatus("k", CacheItem.Status.QUEUED);
        command("SAVE_CACHE", "FILENAME", "save-test");
        host.await(CACHE + "SAVED");
        assertTrue(host.app.getFileStreamPath("save-test").exists());

        host.received.clear();
        // Nothing has changed since the last save, so with ONLY_IF_CHANGED no SAVED is sent and no
        // service is started.
        command("SAVE_CACHE", "FILENAME", "save-test");
        host.settle();
        assertNull(host.find(CACHE + "SAVED"));
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void loadBringsTheEntriesBackAndAMissingFileIsAnError() {
        service.setCurrentFile("load-test");
        service.setItemProgressState("k", 40, CacheItem.Status.DOWNLOADING);
        // An empty FILENAME saves to the current file, load-test.
        command("SAVE_CACHE", "FILENAME", "");
        host.await(CACHE + "SAVED");
        // Dropping the in-memory map forces the next load to read the file that was just written.
        AudioCacheService.putCacheMap("load-test", null);

        // A fresh service instance, so the entry can only come back from the file.
        service = bind();
        service.setCurrentFile("load-test");
        host.received.clear();
        command("LOAD_CACHE", "FILENAME", "load-test");
        host.await(CACHE + "LOADED");
        // Both the status and the progress survive the round trip through the file.
        assertEquals(CacheItem.Status.DOWNLOADING, service.getCacheItem("k").status);
        assertEquals(40, service.getCacheItem("k").progress);

        // With the file gone, loading the current file reports ERROR.
        host.app.deleteFile("load-test");
        command("LOAD_CACHE", "FILENAME", "");
        host.await(CACHE + "ERROR");
    }

    @Test
    public void switchingFilesSavesTheOldAndLoadsTheNew() {
        service.setCurrentFile("first");
        service.setItemStatus("k", CacheItem.Status.QUEUED);
        // Switching files saves first's entries to disk and leaves second's map without k.
        service.setCurrentFile("second");
        host.await(CACHE + "SAVED");
        assertTrue(host.app.getFileStreamPath("first").exists());
        assertFalse(service.containsItem("k"));

        // With first's in-memory map dropped, switching back to it loads it from disk and k
        // returns.
        AudioCacheService.putCacheMap("first", null);
        service.setCurrentFile("first");
        host.await(CACHE + "LOADED");
        assertTrue(service.containsItem("k"));
    }

    @Test
    public void mergedFileJoinsTheLiveEntriesAndIsNeverLoadedAgain() {
        service.setCurrentFile("merged");
        service.setItemStatus("x", CacheItem.Status.QUEUED);
        service.setCurrentFile("live");
        host.await(CACHE + "SAVED");
        AudioCacheService.putCacheMap("merged", null);
        service.setItemStatus("y", CacheItem.Status.QUEUED);

        // Loading a file other than the current one merges its entries into the current map, live,
        // instead of replacing it.
        service.loadCacheFile("merged");
        assertEquals("merged", host.await(CACHE + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.containsItem("x") && service.containsItem("y"));
        // x is now kept under live, and merged no longer has an in-memory map.
        assertTrue(AudioCacheService.getCacheMap("live").containsKey("x"));
        assertNull(AudioCacheService.getCacheMap("merged"));
        // The merged file is deleted asynchronously, so settle is repeated up to 200 times until
        // the file is gone.
        for (int tries = 0; tries < 200 && host.app.getFileStreamPath("merged").exists(); tries++)
            host.settle();
        assertFalse(host.app.getFileStreamPath("merged").exists());

        // A second load of the already merged file starts no service.
        service.loadCacheFile("merged");
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void missingMergeFileIsFlaggedNotFound() {
        // The first load of a missing file is attempted, and after settling, the second load
        // starts nothing.
        service.loadCacheFile("absent");
        host.settle();
        service.loadCacheFile("absent");
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void downloadUnderAnEarlierFileIsRecordedThere() {
        service.setCurrentFile("earlier");
        assertTrue(service.downloadFile(trackUri));
        // The file is switched while the download runs; the finished download is recorded under
        // earlier and not in later's map.
        service.setCurrentFile("later");
        host.await(CACHE + "DOWNLOADED");
        assertFalse(service.containsItem(trackUri));

        AudioCacheService.putCacheMap("earlier", null);
        service.setCurrentFile("earlier");
        host.await(CACHE + "LOADED");
        // Loading earlier again shows the entry as cached, with its file on disk.
        assertTrue(service.isCached(trackUri));
        assertTrue(new File(service.getFilePath(trackUri)).exists());
    }

    @Test
    public void boundClientQueriesAndChangesItems() {
        assertFalse(service.containsItem("k"));
        service.setItemStatus("k", CacheItem.Status.QUEUED);
        service.setItemProgress("k", 30);
        service.setItemProgressState("k", 100, CacheItem.Status.DOWNLOADED);
        service.setItemFlag("k", true);
        host.settle();

        // Only the QUEUED and DOWNLOADED changes broadcast, while the progress-only change and the
        // flag change send none.
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE]", host.actions().toString());
        // The second broadcast names the new status under STATUS and the key under FILE.
        assertEquals("DOWNLOADED", host.received.get(1).getStringExtra(EXTRA + "STATUS"));
        assertEquals("k", host.received.get(1).getStringExtra(EXTRA + "FILE"));
        CacheItem item = service.getCacheItem("k");
        assertEquals(100, item.progress);
        // k counts as cached once it has DOWNLOADED status with the flag set.
        assertTrue(service.containsItem("k") && service.isCached("k"));
        // Downloads go to an audio directory under the app's files directory.
        assertEquals(new File(host.app.getFilesDir(), "audio").getPath(), service.getCacheDirectory());
        assertTrue(service.getDownloadPath("k").startsWith(service.getCacheDirectory()));
    }

    @Test
    public void pastCapacityTheLeastRecentlyUsedFileIsDeleted() throws Exception {
        service.setCurrentFile("full");
        File file = new File(host.app.getFilesDir(), "eldest.mp3");
        Files.write(file.toPath(), TRACK);
        // eldest goes into the map before any other key, so it is the least recently used entry.
        AudioCacheService.getCacheMap("full").setPath("eldest", file.getPath());
        // Adding capacity more keys puts the map one entry over its limit, which evicts eldest.
        for (int i = 0; i < AudioCacheService.getCapacity(); i++)
            service.setItemStatus("k" + i, CacheItem.Status.QUEUED);
        host.settle();

        // The eviction deletes the real file and broadcasts DELETED with the entry's key as
        // FROM_URI.
        Intent deleted = host.find(CACHE + "DELETED");
        assertNotNull(deleted);
        assertEquals("eldest", deleted.getStringExtra(EXTRA + "FROM_URI"));
        assertFalse(file.exists());
        assertFalse(service.containsItem("eldest"));
    }
}
