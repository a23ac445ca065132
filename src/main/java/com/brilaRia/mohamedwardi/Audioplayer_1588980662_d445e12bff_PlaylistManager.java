/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through LocalBroadcastManager. A load reads a Playlist.PlaylistStore from a
 * file and keeps the playlist only if it is fresh enough. An expand rebuilds the cached playlist
 * with tracks from four string-array resources and can then chain into a save. A save writes the
 * cached playlist to a file. Each step goes through setStatus, which also persists the status so
 * the static query methods can read it without a service instance. Cancel requests act in
 * onStartCommand on the main thread, through volatile fields the worker checks after each step.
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

public class Audioplayer_1588980662_d445e12bff_PlaylistManager extends IntentService {

	private static final String PREFS_NAME = "com.brilaRia.mohamedwardi.Audioplayer_1588980662_d445e12bff.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	private static final String ACTION_PREFIX = "com.brilaRia.mohamedwardi.Audioplayer_1588980662_d445e12bff.PlaylistManager";
	private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

	private static final String EXTRA_PREFIX = "com.brilaRia.mohamedwardi.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Cached result of the last successful load or expand, static so it outlives this service
	 * instance. Expand and save both operate on it, so a save before any load, expand or
	 * setLoadedPlaylist call reports ERROR_SAVING.
	 */
	private static Playlist loadedPlaylist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * These fields are written on the main thread by onStartCommand and onDestroy and read on the
	 * worker thread in onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistStore fileStore;
	private volatile Playlist.PlaylistBuilder expander;

	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast.";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	private static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1588980662_d445e12bff_PlaylistManager() {
		super("Audioplayer_1588980662_d445e12bff_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// onDestroy runs on the main thread while the worker may still be inside a load or expand.
		// Marking the store or builder cancelled here is what the isCancelled checks in
		// onHandleIntent pick up afterwards; a store is left alone while the status is SAVING.
		if (status != PlaylistStatus.SAVING && fileStore != null
						&& (fileStore.isLoading() || fileStore.isSaving())) {
			fileStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				// Validate filename.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

					return;
				}

				// loadPlaylist sets the final status itself. With the one-day default of
				// 86,400,000 ms, a file stamped 90,000,000 ms ago yields STALE and null, which
				// reaches playlistNotLoaded and is broadcast with that status.
				Playlist playlist = loadPlaylist(filename, maxAge);

				// Checked after the load returns because a cancel can arrive on the main thread
				// while loadPlaylist runs. Any of the three flags turns the result, even a loaded
				// playlist, into CANCELLED_LOADING.
				if (cancelled || (fileStore != null && fileStore.isCancelled())
								|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
					if (playlist != null) {
						playlistLoaded(filename, playlist);
					}
					else {
						playlistNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works only on the cached playlist, so a load or expand must have
				// succeeded earlier in this process.
				Playlist playlistToExpand = getLoadedPlaylist();

				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}

				String playlistId = playlistToExpand.id;

				// All four resource ids default to 0, which is not a valid resource id, and
				// getStringArray would then throw Resources.NotFoundException, so callers must
				// supply all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean shouldSave = false;
				Playlist newPlaylist = null;
				Resources res = getResources();

				// A null filename still passes this test. With the flag set, the later
				// savePlaylist call rejects it and broadcasts ERROR_SAVING after the EXPANDED
				// broadcast has already gone out.
				if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
					shouldSave = true;
				}

				// Catches a cancel that arrived before the builder exists. Once the builder
				// exists, onStartCommand cancels it directly and the check after build picks that
				// up.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (res != null) {
					// Assigned to the field rather than a local so onStartCommand and onDestroy
					// can cancel it while addTracks and build run. The cached playlist's id, name
					// and metadata carry over; only the tracks come from resources.
					expander = new Playlist.PlaylistBuilder(playlistToExpand.id,
									playlistToExpand.name);

					if (expander != null) {
						String[] fileUrlsArr = res.getStringArray(filesResId);
						String[] titlesArr = res.getStringArray(titlesResId);
						String[] descriptionsArr = res.getStringArray(descResId);
						String[] trackTypesArr = res.getStringArray(trackTypesResId);

						expander.description = playlistToExpand.description;
						expander.imageUrl = playlistToExpand.imageUrl;
						expander.author = playlistToExpand.author;
						expander.link = playlistToExpand.link;

						newPlaylist = expander.addTracks(fileUrlsArr, titlesArr,
										descriptionsArr, trackTypesArr)
										.build();
					}
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (newPlaylist != null) {
					// AudioService is told first, and playlistExpanded then replaces the cached
					// playlist, so a later ACTION_SAVE writes the expanded version.
					setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(newPlaylist);

					playlistExpanded(newPlaylist);

					if (shouldSave) {
						savePlaylist(newPlaylist, filename);
					}
				}
				else {
					// Expansion didn't produce a playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is cached, which may be null. The filename extra is
				// required, otherwise ERROR_SAVING is broadcast.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy with an earlier intent. IntentService otherwise handles intents
	 * strictly in order.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;

				if (fileStore != null) {
					// Handles both SAVING and LOADING.
					fileStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}

				if (expander != null) {
					// Handles EXPANDING.
					expander.cancel();
				}

				// Cancel any further commands.
				stopSelf();
			}
		}

	    // The cancel intent is still queued here, and onHandleIntent ignores it when its turn
	    // comes.
	    return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Returns the playlist only when the read succeeds and is fresh. Otherwise it returns null
	 * with the status left as STALE, NOT_FOUND or ERROR_LOADING, or unchanged when the store
	 * reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		fileStore = new Playlist.PlaylistStore();

		if (fileStore != null) {
			try {
				// Taken before the read, so the time spent loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);

				// Stop if the load was cancelled or failed.
				if (fileStore.isCancelled() || fileStore.isFailed()) {
					return null;
				}

				long age = now - fileStore.timestamp;

				// A maxAge of 0 or less disables the check, as createLoadIntent does. A negative
				// age, meaning a timestamp later than now, also counts as stale.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = fileStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Writes through a new PlaylistStore that also replaces fileStore, so onStartCommand and
	 * onDestroy act on this store during the write. Success broadcasts PLAYLIST_SAVED; an
	 * IOException falls through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		fileStore = new Playlist.PlaylistStore(playlist);

		if (fileStore == null) {
			return;
		}

		try {
			fileStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

		// Error condition if the playlist wasn't saved.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * Keeps the in-memory status, which the broadcasts put in EXTRA_STATUS, and a copy in
	 * SharedPreferences, which readStatus and the static isBusy checks read.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(PREF_KEY_STATUS, status);
	}


	private void playlistLoaded(String filename, Playlist playlist) {
		Intent intent = null;

		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Cached before the broadcast so receivers that call getLoadedPlaylist already see it.
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	private void playlistNotLoaded(String filename) {
		Intent intent = null;

		intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell
		// why nothing loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void playlistExpanded(Playlist playlist) {
		Intent intent = null;

		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void persistStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEd = prefs.edit();

			if (prefsEd != null) {
				prefsEd.putString(statusKey, status.name());
				// commit writes synchronously on the worker thread, so the stored status is
				// current before the following broadcast is sent.
				prefsEd.commit();
			}
		}
	}


	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		// Expand errors pass a null filename and load or save errors pass a null id, so each extra
		// is present only when it is known.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}


	static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, Audioplayer_1588980662_d445e12bff_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 skips the staleness check in loadPlaylist, so any readable file is
		// accepted whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}


	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			// The stored name must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException. With no stored key the result stays UNKNOWN.
			readStatus = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		}

		return readStatus;
	}


	public static String getActionPrefix() {
		// Literal ending in a dot. Every request and broadcast action above starts with it, since
		// each is ACTION_PREFIX followed by a dot and a suffix.
		return "com.brilaRia.mohamedwardi.Audioplayer_1588980662_d445e12bff.PlaylistManager.";
	}


	static Playlist getLoadedPlaylist() {
		return Audioplayer_1588980662_d445e12bff_PlaylistManager.loadedPlaylist;
	}


	static void setLoadedPlaylist(Playlist p) {
		Audioplayer_1588980662_d445e12bff_PlaylistManager.loadedPlaylist = p;
	}


	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}


	static boolean isBusyLoading(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);

		return status == PlaylistStatus.LOADING
						|| status == PlaylistStatus.EXPANDING;
	}


	static boolean isBusySaving(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);

		// EXPANDING is included here as well, since an expand can end in savePlaylist when
		// SAVE_AFTER_EXPANDING is set.
		return status == PlaylistStatus.SAVING
						|| status == PlaylistStatus.EXPANDING;
	}

}
