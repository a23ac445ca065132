/*
 * Runs the same load, save, expand, cancel and status checks against each playlist manager class.
 * The classes are reached only by reflection, since each names its prefix method, status queries,
 * playlist accessor, store field and an extra Playlist field differently; each parameter row
 * supplies those names. Requests are intents handed to Host.start, and run waits for the reply
 * broadcast that setUp's listen records. The manager's current playlist is a static read and set
 * through the accessor. AudioService is expected to hold the same object after a load or an
 * expand.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Each test runs for the four versions of the playlist manager. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extras use this fixed key prefix in every version, unlike actions and broadcasts, whose
     * prefix comes from the manager's own method.
     */
    private static final String EXTRA = "com.brilaRia.mohamedwardi.PlaylistManager.extra.";

    @Parameters(name = "{0}")
    public static List<Object[]> versions() {
        // Each row gives the class name's version part, then the prefix method, loading query,
        // saving query, accessor stem, store field, and the Playlist field that must survive a
        // round trip.
        return Arrays.asList(new Object[][] {
                {"1588980661_ed375f379c", "getActionPrefix", "isLoading", "isSaving", "LoadedPlaylist", "loader", "category"},
                {"1588980662_d445e12bff", "getActionPrefix", "isBusyLoading", "isBusySaving", "LoadedPlaylist", "fileStore", "link"},
                {"1588982266_8630e0becd", "getActionPrefix", "isLoadingOrExpanding", "isSavingOrExpanding", "CurrentPlaylist", "storage", "trialExtraField"},
                {"1603153051_77eafbdaa0", "getPrefix", "isLoading", "isSaving", "LoadedPlaylist", "playlistStore", "extras"},
        });
    }

    private final Class<?> manager;
    private final String prefix;
    private final String loadingQuery;
    private final String savingQuery;
    private final String playlistAccessor;
    private final String storeField;
    private final String copiedField;
    private Host host;

    public PlaylistManagerTest(String version, String prefixMethod, String loadingQuery, String savingQuery,
                               String playlistAccessor, String storeField, String copiedField) throws Exception {
        // The class name is built from the version, e.g. the first row gives
        // Audioplayer_1588980661_ed375f379c_PlaylistManager.
        this.manager = Class.forName("com.brilaRia.mohamedwardi.Audioplayer_" + version + "_PlaylistManager");
        // Actions are then prefix + "action." + name and broadcasts prefix + "broadcast." + name.
        this.prefix = ReflectionHelpers.callStaticMethod(manager, prefixMethod);
        this.loadingQuery = loadingQuery;
        this.savingQuery = savingQuery;
        this.playlistAccessor = playlistAccessor;
        this.storeField = storeField;
        this.copiedField = copiedField;
    }

    @Before
    public void setUp() {
        host = new Host();
        host.listen(prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED",
                prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR");
        // The manager's playlist is static, so it is cleared to keep an earlier test's playlist
        // out of this one.
        setPlaylist(null);
    }

    private void setPlaylist(Playlist playlist) {
        ReflectionHelpers.callStaticMethod(manager, "set" + playlistAccessor, ClassParameter.from(Playlist.class, playlist));
    }

    private Playlist playlist() {
        return ReflectionHelpers.callStaticMethod(manager, "get" + playlistAccessor);
    }

    private PlaylistStatus status() {
        // The parameter is declared as ContextWrapper, so reflection finds the static methods with
        // that exact type.
        return ReflectionHelpers.callStaticMethod(manager, "readStatus",
                ClassParameter.from(ContextWrapper.class, new ContextWrapper(host.app)));
    }

    private boolean query(String name) {
        return ReflectionHelpers.<Boolean>callStaticMethod(manager, name,
                ClassParameter.from(ContextWrapper.class, new ContextWrapper(host.app)));
    }

    private Intent request(String action, String filename) {
        // Builds an explicit intent by hand for what createLoadIntent does not offer, such as SAVE
        // or a maximum age. A null filename leaves the extra out.
        Intent intent = new Intent(prefix + "action." + action).setClassName(host.app, manager.getName());
        if (filename != null)
            intent.putExtra(EXTRA + "FILENAME", filename);
        return intent;
    }

    private Intent load(String filename) {
        // Uses the manager's own builder, so the tests also cover what it puts in a LOAD intent.
        return ReflectionHelpers.callStaticMethod(manager, "createLoadIntent",
                ClassParameter.from(android.content.Context.class, host.app), ClassParameter.from(String.class, filename));
    }

    private Intent run(Intent intent, String reply) {
        // Clearing first leaves await to see only broadcasts caused by this intent.
        host.received.clear();
        host.start(intent);
        return host.await(prefix + "broadcast." + reply);
    }

    private Playlist base() {
        Playlist playlist = new Playlist("pl-1", "Songs");
        playlist.description = "All the songs";
        // Sets the version's extra field, which later asserts expect to find again after a load or
        // an expand.
        ReflectionHelpers.setField(playlist, copiedField, "kept");
        return playlist;
    }

    private void save(Playlist playlist, String filename) {
        // SAVE writes the manager's current playlist, so it is set first. It is cleared
        // afterwards, so a later LOAD must read the file.
        setPlaylist(playlist);
        run(request("SAVE", filename), "PLAYLIST_SAVED");
        setPlaylist(null);
    }

    @Test
    public void loadGivesBackTheSavedPlaylist() {
        Playlist saved = base();
        saved.tracks.add(new AudioItem("/music/a.mp3", "A", "First", "audio/mpeg"));
        save(saved, "saved.json");
        assertTrue(host.app.getFileStreamPath("saved.json").exists());

        Intent loaded = run(load("saved.json"), "PLAYLIST_LOADED");
        assertEquals("saved.json", loaded.getStringExtra(EXTRA + "FILENAME"));
        assertEquals("pl-1", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist playlist = playlist();
        assertEquals("Songs", playlist.name);
        assertEquals("kept", ReflectionHelpers.getField(playlist, copiedField));
        assertEquals("/music/a.mp3", playlist.tracks.get(0).path);
        assertEquals("First", playlist.tracks.get(0).description);
        assertSame(playlist, AudioService.getPlaylist());
        assertEquals(PlaylistStatus.FRESH, status());
    }

    /** Saves a playlist dated this far from the time of its saving. */
    private void saveDated(String filename, long shift) throws Exception {
        save(base(), filename);
        // The store of the running manager instance; its timestamp is the time of the save that
        // just ran.
        Playlist.PlaylistStore store = ReflectionHelpers.getField(host.services.get(manager.getName()), storeField);
        File file = host.app.getFileStreamPath(filename);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Rewrites the saved timestamp as that time plus shift, e.g. -5000 makes the file 5 s old.
        Files.write(file.toPath(), json.put("timestamp", store.timestamp + shift).toString().getBytes("UTF-8"));
    }

    @Test
    public void loadOutsideTheAgeWindowOrWithoutAFileDoesNotLoad() throws Exception {
        saveDated("aged.json", -5000);
        // 5000 ms old against a maximum of 1000: not loaded, with STATUS STALE. Against 100000 it
        // loads.
        Intent stale = run(request("LOAD", "aged.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1000L), "PLAYLIST_NOT_LOADED");
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        run(request("LOAD", "aged.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 100000L), "PLAYLIST_LOADED");

        // An hour ahead also counts as STALE under a 100000 ms window, yet the intent from
        // createLoadIntent loads it.
        saveDated("future.json", 3600000);
        assertEquals("STALE", run(request("LOAD", "future.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 100000L),
                "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        run(load("future.json"), "PLAYLIST_LOADED");

        // A missing file answers PLAYLIST_NOT_LOADED with NOT_FOUND, but an empty filename answers
        // ERROR with ERROR_LOADING.
        assertEquals("NOT_FOUND", run(load("absent.json"), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        assertEquals("ERROR_LOADING", run(load(""), "ERROR").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandAddsTheShippedTracksAndSavesThem() {
        setPlaylist(base());
        // Resource ids of the shipped parallel arrays. SAVE_AFTER_EXPANDING makes the manager save
        // to expanded.json, so run waits for PLAYLIST_SAVED and finds PLAYLIST_EXPANDED among the
        // earlier broadcasts.
        Intent expand = request("EXPAND", "expanded.json")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        run(expand, "PLAYLIST_SAVED");
        assertEquals("pl-1", host.find(prefix + "broadcast.PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
        String[] titles = host.app.getResources().getStringArray(R.array.track_titles);
        // base has no tracks, so after expanding, the count equals the length of the titles array.
        assertEquals(titles.length, playlist().tracks.size());
        assertEquals(titles[2], playlist().tracks.get(2).title);
        assertEquals("kept", ReflectionHelpers.getField(playlist(), copiedField));
        assertSame(playlist(), AudioService.getPlaylist());

        setPlaylist(null);
        // Loading expanded.json again shows that the save wrote both the expanded tracks and the
        // playlist name.
        run(load("expanded.json"), "PLAYLIST_LOADED");
        assertEquals(titles[0], playlist().tracks.get(0).title);
        assertEquals("Songs", playlist().name);
    }

    @Test
    public void expandOrSaveWithNothingLoadedIsAnError() {
        // With no playlist loaded, both EXPAND and SAVE answer ERROR with their own status, and
        // SAVE writes no file.
        assertEquals("ERROR_EXPANDING", run(request("EXPAND", null), "ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals("ERROR_SAVING", run(request("SAVE", "none.json"), "ERROR").getStringExtra(EXTRA + "STATUS"));
        assertFalse(host.app.getFileStreamPath("none.json").exists());
    }

    /** True once the manager's store has begun to load, and waits on the pipe. */
    private boolean reading(Service service) {
        // The store is null until the manager has created it.
        Playlist.PlaylistStore store = ReflectionHelpers.getField(service, storeField);
        return store != null && store.isLoading();
    }

    /** Starts a LOAD that waits in the middle of reading, on a pipe, until the test writes. */
    private File blockedLoad() throws Exception {
        File pipe = host.app.getFileStreamPath("pipe.json");
        // mkfifo makes a named pipe. Opening it for reading blocks until a writer opens it, which
        // holds the LOAD in the middle of reading.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        // A SAVE with nothing loaded creates the manager instance and ends in ERROR. The settle
        // delivers that before received is cleared.
        host.start(request("SAVE", "warm-up.json"));
        host.settle();
        host.received.clear();
        Service service = host.services.get(manager.getName());
        // Unpaused, the worker looper no longer holds the LOAD back for settle; the loop below
        // polls until the store reports loading.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).unPause();
        host.start(load("pipe.json"));
        // Up to 500 tries of 10 ms each; it returns even if reading never began, leaving the
        // caller's asserts to show it.
        for (int tries = 0; tries < 500 && !reading(service); tries++)
            Thread.sleep(10);
        return pipe;
    }

    @Test
    public void cancelStopsALoadOrAnExpand() throws Exception {
        File pipe = blockedLoad();
        host.start(request("CANCEL", null));
        // Opening and closing the pipe for writing ends the blocked read with no data. Because of
        // the CANCEL, the manager then reports CANCELLED_LOADING rather than a playlist.
        new FileOutputStream(pipe).close();
        assertEquals("CANCELLED_LOADING", host.await(prefix + "broadcast.ERROR").getStringExtra(EXTRA + "STATUS"));
        Playlist.PlaylistStore store = ReflectionHelpers.getField(host.services.get(manager.getName()), storeField);
        assertTrue(store.isCancelled());
        assertNull(host.find(prefix + "broadcast.PLAYLIST_LOADED"));

        setPlaylist(base());
        // No new CANCEL is sent, yet the next EXPAND also ends CANCELLED_EXPANDING, since the
        // store stays cancelled.
        assertEquals("CANCELLED_EXPANDING", run(request("EXPAND", null), "ERROR").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void statusQueriesReadThePersistedStatus() throws Exception {
        File pipe = blockedLoad();
        // While the read blocks, the persisted status is LOADING, and only the loading query is
        // true.
        assertEquals(PlaylistStatus.LOADING, status());
        assertTrue(query(loadingQuery));
        assertFalse(query(savingQuery) || query("isExpanding"));

        // With the pipe closed empty, the load fails: PLAYLIST_NOT_LOADED is broadcast and the
        // persisted status becomes ERROR_LOADING.
        new FileOutputStream(pipe).close();
        host.await(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertFalse(query(loadingQuery));
    }
}
