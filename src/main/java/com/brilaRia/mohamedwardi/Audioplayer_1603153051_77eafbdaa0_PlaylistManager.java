/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A load reads a stored playlist, checks its age
 * against a limit and keeps it in the static loadedPlaylist; save and expand both act on that
 * static playlist, so a load or setLoadedPlaylist must come first. Each step records its progress
 * through setStatus, which keeps the value in a field and in shared preferences so static helpers
 * such as isLoading can read it from other components. A cancel request is handled on the main
 * thread in onStartCommand, which sets a flag and marks the current store and builder cancelled so
 * the running work can notice it.
 */
package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles one intent at a time on a single worker thread, so load, save and expand
 * never overlap; onStartCommand and onDestroy run on the main thread alongside them, which is why
 * the shared instance fields are volatile.
 */
public class Audioplayer_1603153051_77eafbdaa0_PlaylistManager extends IntentService {
    // Actions
    private static final String ACTION_CANCEL = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.action.EXPAND";
    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent when a load finishes without a playlist; EXTRA_STATUS carries whatever status
     * loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell why.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Carries EXTRA_STATUS with the status name at the time of sending, plus EXTRA_FILENAME or
     * EXTRA_PLAYLIST_ID only when those are non-null.
     */
    private static final String BROADCAST_ERROR = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager.broadcast.ERROR";
    // Extras
    private static final String EXTRA_STATUS = "com.brilaRia.mohamedwardi.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Resource ids of string arrays; each defaults to 0 when absent and is passed to
     * Resources.getStringArray during expansion.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brilaRia.mohamedwardi.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brilaRia.mohamedwardi.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brilaRia.mohamedwardi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brilaRia.mohamedwardi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; the expanded playlist is then
     * saved under that filename.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brilaRia.mohamedwardi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Zero or less disables the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brilaRia.mohamedwardi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Preferences
    private static final String PREFS_NAME = "com.brilaRia.mohamedwardi.Audioplayer_1603153051_77eafbdaa0.PlaylistManager";
    /**
     * Single preference key holding PlaylistStatus.name(); readStatus parses it back with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static so it outlives each service instance: the result of a load or expansion stays
     * available to later save and expand requests and to getLoadedPlaylist callers.
     */
    private static Playlist loadedPlaylist;
    /**
     * The store currently loading or saving, kept in a field so onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistStore playlistStore;
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last status; setStatus keeps it in step with the preference value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and checked after a load and before an expansion starts; this class
     * never clears it, so it stays set for the rest of the service instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1603153051_77eafbdaa0_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1603153051_77eafbdaa0_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service; passing 0L as the max age overrides the one-day
     * default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1603153051_77eafbdaa0_PlaylistManager.class);
        intent.putExtra(Audioplayer_1603153051_77eafbdaa0_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1603153051_77eafbdaa0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // 0L: load any age of saved playlist
        return intent;
    }

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN when the key is absent; a stored
     * string that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default file status value:
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            // Get the last-saved file status or the default:
            if (preferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(
                        KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Returns PREFS_NAME with a trailing dot appended.
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Lets callers supply the playlist that ACTION_SAVE and ACTION_EXPAND operate on without
     * loading one.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Loads synchronously and returns the playlist only when the store was neither cancelled nor
     * failed and the saved copy is young enough; otherwise returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING, or left at LOADING when the store was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // A fresh store replaces the field on each load so a cancel from onStartCommand targets
        // the current operation.
        playlistStore = new Playlist.PlaylistStore();
        if (null != playlistStore) {
            try {
                // now is taken before reading, so time spent loading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age
                    // exceeds maxAge and the status becomes STALE; a negative age from a future
                    // timestamp is also stale unless maxAge is zero or less.
                    long age = now - playlistStore.timestamp;
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent sends the loaded
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first; Java rejects the reverse order.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (PlaylistStatus.EXPANDING == readStatus(contextWrapper));
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so callers waiting on either
     * also wait on an expansion.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status
                = readStatus(contextWrapper);
        return ((PlaylistStatus.LOADING == status)
                || (PlaylistStatus.EXPANDING == status));
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status
                = readStatus(contextWrapper);
        return ((PlaylistStatus.SAVING == status)
                || (PlaylistStatus.EXPANDING == status));
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Uses broadcaster, which onCreate sets; local broadcasts only reach receivers registered in
     * this process.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Reads the status field, so callers must call setStatus with the failure status before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty filename skips the store and goes straight to
     * ERROR_SAVING; success sets SAVED, broadcasts and returns early, so the error path below only
     * runs for bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
            // Save the playlist to file:
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; onDestroy leaves the store alone while
            // status is SAVING.
            playlistStore = new Playlist.PlaylistStore(playlist);
            if (null == playlistStore) {
                // This should not happen.
                return;
            }

            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // Fall out of if, below:
            }
        }
        // On any error, fall out of if, above:
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so the broadcast helpers have it before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Ensure that all background processes that can be cancelled
        // are cancelled.
        if (PlaylistStatus.SAVING != status) {
            // Reached only when status is not SAVING, so a save being written is not marked
            // cancelled, while a store still loading, or saving under another status, is.
            if (null != playlistStore) {
                if (playlistStore.isLoading() || playlistStore.isSaving()) {
                    playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                }
            }
        }
        if (null != expander) {
            // Only a builder that is pending or running is cancelled; a finished one is left as
            // is.
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, before the worker sees it, so a
        // cancel can reach work already in progress; other actions pass straight through to be
        // queued.
        if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (null != playlistStore) {
                playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which also cancels any builder still pending or
            // running.
            stopSelf();
        }
        // The cancel intent is still queued by the superclass; onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age: 86400000 = 1 day (in milliseconds)
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename fails at once with ERROR_LOADING; the error
                // broadcast omits the filename extra when it was null.
                if ((null == filename) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // ACTION_CANCEL may have occurred while loading the
                    // playlist, in which case the load has been
                    // cancelled.  Also, PlaylistStore or
                    // PlaylistBuilder may have received a cancel
                    // signal while the playlist was being built (or
                    // saved).
                    if ((cancelled)
                            || ((null != playlistStore) && (playlistStore.isCancelled()))
                            || ((null != expander) && (expander.isCancelled()))) {
                        // Cancellation wins over any result: even a playlist that loaded and was
                        // passed to AudioService is not kept in loadedPlaylist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (null == playlist) {
                        // The playlist could not be loaded; report its status:
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notificationIntent.putExtra(EXTRA_STATUS, status.name());
                        notificationIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notificationIntent);
                    } else {
                        if (null != playlist) {
                            Intent notificationIntent = new Intent();
                            notificationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the static playlist that later save
                            // and expand requests use.
                            loadedPlaylist = playlist;
                            notificationIntent.putExtra(EXTRA_FILENAME, filename);
                            notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(notificationIntent);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here as well as in savePlaylist so readers see it even before the
                // argument checks.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static playlist; if no load or setLoadedPlaylist has happened it is
                // null and the request ends with ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion needs a base playlist; without one it fails with neither filename nor
                // id in the error broadcast.
                if (null == loadedPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Captured for the error broadcasts below, since loadedPlaylist is replaced on
                    // success.
                    String playlistId = loadedPlaylist.id;
                    // ACTION_CANCEL may have occurred before beginning to
                    // expand the playlist, in which case the expansion has
                    // been cancelled.
                    int resIdFiles
                            = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles
                            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expandedFilename
                            = intent.getStringExtra(EXTRA_FILENAME);
                    // True only when the flag is set and the filename is not the empty string; a
                    // null filename passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding
                            = ((!"".equals(expandedFilename))
                            && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    // The flag is checked once before building; a cancel arriving during the build
                    // is seen through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.id);
                        return;
                    } else if (null != loadedPlaylist) {
                        final Resources resources = getResources();
                        if (null != resources) {
                            // The builder takes the base playlist's id and name and then its
                            // description, image URL, author and extras, so only the tracks come
                            // from the resource arrays.
                            expander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.name);
                            if (null == expander) {
                                // Fall out of if-else to report error.
                            } else {
                                // The four arrays are handed to addTracks in this order: files,
                                // titles, descriptions, track types.
                                String[] files = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                expander.description = loadedPlaylist.description;
                                expander.imageUrl = loadedPlaylist.imageUrl;
                                expander.author = loadedPlaylist.author;
                                expander.extras = loadedPlaylist.extras;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // ACTION_CANCEL may have occurred while expanding
                    // the playlist, in which case the expansion has
                    // been cancelled.  Also, PlaylistStore or
                    // PlaylistBuilder may have received a cancel
                    // signal while the playlist was being built (or
                    // saved).
                    if (((null != expander) && (expander.isCancelled()))) {
                        // A builder cancelled from onStartCommand or onDestroy overrides any
                        // playlist it built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (null == playlist) {
                        // Any path that produced no playlist ends here with ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Update AudioService
                        AudioService.onPlaylistExpanded(playlist);
                        if (null != playlist) {
                            Intent notificationIntent = new Intent();
                            notificationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the base one, so a later ACTION_SAVE
                            // writes the expanded tracks.
                            loadedPlaylist = playlist;
                            notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(notificationIntent);
                        }
                        // The save runs after the expanded broadcast, so receivers learn of the
                        // expansion first; the status then moves on to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, expandedFilename);
                        }
                    }
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // ACTION_CANCEL is handled by onStartCommand
            }
        }
    }

    /**
     * Every status change goes through here, keeping the field and the preference that readStatus
     * reads in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, on the worker thread for handled intents, so the
                // value is stored before the next step runs.
                editor.commit();
            }
        }
    }
}
