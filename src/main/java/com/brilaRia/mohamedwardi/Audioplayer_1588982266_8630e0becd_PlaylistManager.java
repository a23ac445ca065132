package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class saves and loads Playlists.  It also expands playlists with the
 * files, titles, descriptions and track types taken from resource string arrays.
 * 
 * Playlists are only loaded by this class if they are at most maxAgeMillis milliseconds old.
 * If they are older, the playlist is not loaded and the status will indicate that the data
 * is stale.
 */
public class Audioplayer_1588982266_8630e0becd_PlaylistManager extends IntentService {
	/** Saves the status of this class between service calls. */
	private static final String PREFERENCES_KEY = 
			"com.brilaRia.mohamedwardi.Audioplayer_1588982266_8630e0becd.PlaylistManager";
	
	/** Preference key under which the status is stored. */
	private static final String STATUS = "STATUS";
	
	/** Prefix that is prepended to all Actions processed by this class. */
	protected static final String ACTION_PREFIX = 
			"com.brilaRia.mohamedwardi.Audioplayer_1588982266_8630e0becd.PlaylistManager.";
	
	/** Action to load a new playlist. */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/** Action to expand the current playlist. */
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/** Action to save the current playlist to persistable storage. */
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/** Cancels the current action. */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/** Prefix that is prepended to all Actions broadcast by this class. */
	protected static final String BROADCAST_PREFIX = 
			ACTION_PREFIX + "broadcast.";
	/** Fired when a new playlist has been loaded. */
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	/** Fired when an existing playlist has been expanded. */
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	/** Fired when an existing playlist has been saved. */
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	/** Fired when a playlist was not loaded. */
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	/** Fired on an error or a cancellation while loading, expanding or saving. */
	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/** Prefix that is prepended to all extras used by this class. */
	protected static final String EXTRA_PREFIX = 
			"com.brilaRia.mohamedwardi.PlaylistManager.extra.";
	/** ID for the current playlist, as well as for any playlist being expanded. */
	public static final String EXTRA_PLAYLIST_ID = 
			EXTRA_PREFIX + "PLAYLIST_ID";
	/** Status of the playlist manager. */
	public static final String EXTRA_STATUS = 
			EXTRA_PREFIX + "STATUS";
	/** Name of the file to load, expand, or save. */
	public static final String EXTRA_FILENAME = 
			EXTRA_PREFIX + "FILENAME";
	/** Maximum age of a playlist that is loaded. */
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/** Resource id of the array of track files used for expanding. */
	public static final String EXTRA_FILES_RES_ID = 
			EXTRA_PREFIX + "FILES_RES_ID";
	/** Resource id of the array of track titles used for expanding. */
	public static final String EXTRA_TITLES_RES_ID = 
			EXTRA_PREFIX + "TITLES_RES_ID";
	/** Resource id of the array of track descriptions used for expanding. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	/** Resource id of the array of track types used for expanding. */
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/** Whether the expanded playlist is saved to the given file name. */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/** Maximum playlist age used when the load intent gives none (one day). */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
    /** The playlist most recently loaded or expanded. */
	private static Playlist currentPlaylist;
	
	/** Set when a cancel action arrives; stops the work still to be done. */
	private volatile boolean cancelled;
	
	/**
	 * Set in onCreate. Every broadcast in this class goes through it, so none can be sent before
	 * onCreate has run.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Replaced on each load or save. It is volatile because onStartCommand and onDestroy read it
	 * on the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile Playlist.PlaylistStore storage;
	
	/**
	 * Set by an expand and kept afterwards, so a later load also checks whether it was cancelled.
	 */
	private volatile Playlist.PlaylistBuilder expander;
	
	/** Used to communicate the state of the Manager to its client. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * The name given to super names the worker thread.
     */
    public Audioplayer_1588982266_8630e0becd_PlaylistManager() {
    	super("Audioplayer_1588982266_8630e0becd_PlaylistManager");
    }

    /**
     * Builds a load request that ignores the playlist's age.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
    	Intent loadIntent = new Intent(ACTION_LOAD, null, 
    			ctx, Audioplayer_1588982266_8630e0becd_PlaylistManager.class);
    	loadIntent.putExtra(EXTRA_FILENAME, filename);
    	// Zero turns off the age check in loadPlaylist, so DEFAULT_MAX_AGE_MILLISECS does not
    	// apply.
    	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	
    	return loadIntent;
    }

    /**
     * Load an audio media playlist from a file on persistable storage.
     * 
     * @param filename The playlist file name
     * @param maxAgeMillis Playlist load will be attempted only if the playlist
     *                     is no older than maxAgeMillis. Set to zero or less
     *                     to load playlist even if older than maxAgeMillis.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
    	storage = new Playlist.PlaylistStore();
    	
    	if (storage == null) {
    		return playlist;
    	}
    	
        try {
        	// Taken before the load, so the time spent reading the file doesn't count toward the
        	// playlist's age.
        	long currentMillis = System.currentTimeMillis();
        	
        	storage.load(this, filename);
    		
        	// A cancelled or failed store returns null without setting a status, so the status set
        	// by the caller stays in place.
        	if (!(storage.isCancelled() || storage.isFailed())) {
        		long playlistAge = currentMillis - storage.timestamp;
        		
        		// The age must lie between 0 and maxAgeMillis. A timestamp later than now gives a
        		// negative age and counts as stale. Example: with maxAgeMillis 86400000, a
        		// playlist saved 90000000 ms ago is stale.
        		if (maxAgeMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillis)) {        		
        			playlist = storage.getPlaylist(this);
    	    		setStatus(PlaylistStatus.FRESH);
    	    		
    	    		// Make library content available instantly to enable offline
    	    		// play, before it is expanded.
        			AudioService.onPlaylistLoaded(playlist);
    			} else {
    				setStatus(PlaylistStatus.STALE);
    			}
        	}
        } catch (FileNotFoundException fnfe) {
    		setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }
    
    /**
     * Reads the status persisted by setStatus, and returns UNKNOWN when none was ever stored. It
     * works from any ContextWrapper, whether or not the service is running.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus current = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				PREFERENCES_KEY, Context.MODE_PRIVATE);
		
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS)) {
				String statusName = sharedPreferences.getString(
						STATUS, PlaylistStatus.UNKNOWN.name());
				
				// valueOf throws IllegalArgumentException for a name that is no longer a
				// PlaylistStatus constant, so renaming a constant breaks reading a status saved
				// earlier.
				current = PlaylistStatus.valueOf(statusName);
			} 
		}
		
		return current;
	}

	/**
	 * Returns true if the playlist is expanding.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
    	return (currentStatus == PlaylistStatus.EXPANDING);
    }

	/**
	 * Returns true if the playlist is expanding or if it is being loaded.
	 */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
    	
		return (currentStatus == PlaylistStatus.LOADING || 
				currentStatus == PlaylistStatus.EXPANDING);
    }
    
	/**
	 * Returns true if the playlist is expanding or if it is being saved.
	 */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
    	
		return (currentStatus == PlaylistStatus.SAVING || 
				currentStatus == PlaylistStatus.EXPANDING);
    }

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * The field is static, so the playlist outlives this service instance and is shared by every
	 * instance in the process.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1588982266_8630e0becd_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * 
	 * @param playlist Must not be null.
	 * @param filename Must not be null or an empty string.
	 */
    private void savePlaylist(Playlist playlist, String filename) {
    	// Bad input is reported as ERROR_SAVING with an error broadcast rather than an exception.
    	// The broadcast carries no playlist id.
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	} else {
    		setStatus(PlaylistStatus.SAVING);
    		storage = new Playlist.PlaylistStore(playlist);
        	if (storage != null) {
        		try {
        			storage.save(this, filename);
        			setStatus(PlaylistStatus.SAVED);
        			broadcastPlaylistSaved(filename);
        		} catch (IOException e) {
        			e.printStackTrace();
        			setStatus(PlaylistStatus.ERROR_SAVING);
        			broadcastError(filename, null);
        		}
        	}
    	}
    }
    
    /**
     * Keeps the field used in broadcasts in step with the persisted value read by readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		saveStatus(STATUS, status);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences playlistPreferences = 
				getSharedPreferences(
						PREFERENCES_KEY, Context.MODE_PRIVATE);

		if (playlistPreferences != null) {
			SharedPreferences.Editor editor = playlistPreferences.edit();
			
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before the caller's
				// next step runs.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries the status as it is at call time, so every caller sets the error status before
		// calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels an unfinished store operation (unless a save is in progress)
	 * and an unfinished expansion.
	 */
    @Override
	public void onDestroy() {
    	// A save in progress is not marked cancelled, so a playlist file being written is left to
    	// finish.
    	if (status != PlaylistStatus.SAVING && storage != null &&
    			(storage.isLoading() || storage.isSaving())) {
    		storage.state = Playlist.PlaylistStore.StoreState.CANCELLED;
    	}
    	
    	if (expander != null &&
    			(expander.isPending() || 
    			expander.isRunning())) {
    		expander.cancel();
    	}

    	super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
	    	final String action = intent.getAction();
	    	
	    	if (ACTION_LOAD.equals(action)) {
	    		// Set first so that isLoadingOrExpanding reports the load while the file is being
	    		// read.
	    		setStatus(PlaylistStatus.LOADING);
	    		final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
	    		// The default applies only when the extra is absent. An explicit value of 0 or
	    		// less loads the playlist at any age.
	    		final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
	    				DEFAULT_MAX_AGE_MILLISECS);	    		
	            
	            if (playlistFile == null || "".equals(playlistFile)) {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(playlistFile, null);
	            } else {
	            	Playlist playlist = loadPlaylist(playlistFile, maxAge);
	            	
	            	// Checked after the load because a cancel can arrive on the main thread while
	            	// the file is read. A cancelled expander also counts.
	            	if (cancelled || ((storage != null && 
	            			storage.isCancelled()) || (expander != null && expander.isCancelled()))) {
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(playlistFile, null);
	            	} else {
		            	if (playlist == null) {
		            		Intent notLoadedIntent = new Intent();
		            		notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		            		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		
		            		// The status tells the receiver why nothing was loaded, for example
		            		// STALE, NOT_FOUND or ERROR_LOADING.
		            		notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
		            		notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFile);
		            		
		            		broadcastManager.sendBroadcast(notLoadedIntent);
		            		
		            		return;
		            	}
		            	
		            	// At this point, playlist is not null
		            	if (playlist != null) {
		            		Intent loadedIntent = new Intent();
		            		loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
		            		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		
		            		// Set before broadcasting so that receivers calling getCurrentPlaylist
		            		// see the new playlist.
		            		Audioplayer_1588982266_8630e0becd_PlaylistManager.setCurrentPlaylist(playlist);
		            		
		            		loadedIntent.putExtra(EXTRA_FILENAME, playlistFile);
		            		loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		            		
		            		broadcastManager.sendBroadcast(loadedIntent);
		            	}
	            	}
	            }
	    	} else if (ACTION_SAVE.equals(action)) {
	    		setStatus(PlaylistStatus.SAVING);
	    		final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
	    		
	    		// Saves whatever the last load or expand set. With no current playlist,
	    		// savePlaylist reports ERROR_SAVING.
	    		savePlaylist(getCurrentPlaylist(), playlistFile);
	    	} else if (ACTION_EXPAND.equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
	    		String playlistId = null;
	    		Playlist playlist = null;
	    		Playlist expandedPlaylist = null;
	    		Resources playlistResources = null;
	    		int filesResId = 0;
	    		int titlesResId = 0;
	    		int descriptionsResId = 0;
	    		int trackTypesResId = 0;
	    		String storeFilename = null;
	    		boolean saveExpandedPlaylist = false;
	    		
	            // Expanding works on the playlist already loaded. Without one, it ends in
	            // ERROR_EXPANDING with no id.
	            playlist = Audioplayer_1588982266_8630e0becd_PlaylistManager.currentPlaylist;
	    		if (playlist != null) {
		    		playlistId = playlist.id;
		    		filesResId = intent.getIntExtra(
		    				EXTRA_FILES_RES_ID, 0);
		    		titlesResId = intent.getIntExtra(
		    				EXTRA_TITLES_RES_ID, 0);
		    		descriptionsResId = intent.getIntExtra(
		    				EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		trackTypesResId = intent.getIntExtra(
		    				EXTRA_TRACK_TYPES_RES_ID, 0);
		    		storeFilename = intent.getStringExtra(EXTRA_FILENAME);
		    		// A null file name passes this test, and savePlaylist then reports
		    		// ERROR_SAVING.
		    		saveExpandedPlaylist = intent.getBooleanExtra(
		    				EXTRA_SAVE_AFTER_EXPANDING, false) && 
		    				!"".equals(storeFilename);
		    		
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlist.id);
	            		return;
	            	} else {
	            		if (playlist != null && 
	            				(playlistResources = getResources()) != null) {
		            		expander = new Playlist.PlaylistBuilder(playlist.id, 
		            				playlist.name);
		            				
		            		if (expander != null) {
			            		// All four resource ids must be given. getStringArray throws
			            		// Resources.NotFoundException for an id that doesn't exist,
			            		// including the default 0.
			            		String[] audioFiles = playlistResources.
			            				getStringArray(filesResId);
			            		String[] audioTitles = playlistResources.
			            				getStringArray(titlesResId);
			            		String[] audioDescriptions = playlistResources.
			            				getStringArray(descriptionsResId);
			            		String[] audioTrackTypes = playlistResources.
			            				getStringArray(trackTypesResId);
			            		
			            		// Copied so the expanded playlist keeps the source playlist's
			            		// extra fields.
			            		expander.extraField = playlist.extraField;
			            		expander.freeExtraField = playlist.freeExtraField;
			            		expander.premiumExtraField = playlist.premiumExtraField;
			            		expander.trialExtraField = playlist.trialExtraField;
			            		expandedPlaylist = expander
			            				.addTracks(audioFiles, audioTitles, 
			            						audioDescriptions, audioTrackTypes)
			            				.build();
		            		}
	            		}
	            	}

            		// A cancel during building takes precedence over a playlist that was built.
            		if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            		return;
            		} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

                		Intent expandedIntent = new Intent();
                		expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                		// Replaces the loaded playlist before the broadcast, so receivers and the
                		// save below see the expanded one.
                		Audioplayer_1588982266_8630e0becd_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                		
                		expandedIntent.putExtra(EXTRA_PLAYLIST_ID, 
                				expandedPlaylist.id);
                		
                		broadcastManager.sendBroadcast(expandedIntent);

						// Runs after the expanded broadcast, so the status moves on from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) {
							savePlaylist(expandedPlaylist, storeFilename);
						}
            		} else {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, playlistId);
            		}
	    		} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	    		}
	    	}
    	}
	}
    
	/**
	 * Runs on the main thread, so a cancel takes effect while onHandleIntent is still busy instead
	 * of waiting in the queue behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				
				if (storage != null) {
					storage.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		// The cancel intent is still queued, but onHandleIntent matches no branch for it and does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
