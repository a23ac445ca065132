/*
 * Runs playlist work one intent at a time on the IntentService worker thread: LOAD reads a
 * playlist file, EXPAND rebuilds the loaded playlist from four string-array resources, and SAVE
 * writes the loaded playlist to a file. Results pass between requests through the static
 * loadedPlaylist, so EXPAND and SAVE only have something to work on after a successful LOAD, a
 * successful EXPAND or a call to setLoadedPlaylist. Every step records a PlaylistStatus in a
 * private SharedPreferences file, which the static is* helpers read back, and each outcome is
 * reported as a local broadcast. A CANCEL intent is caught in onStartCommand on the main thread,
 * so it can reach the loader or expander while onHandleIntent is still busy.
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

public class Audioplayer_1588980661_ed375f379c_PlaylistManager
  extends IntentService
{
  /**
   * Set in onCreate; every outcome broadcast goes through it, so broadcasts stay inside the app
   * process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it on
   * the worker thread; nothing in this class sets it back to false.
   */
  private volatile boolean cancelled;
  /**
   * Replaced for each EXPAND and kept in a field so onStartCommand and onDestroy can cancel the
   * one in progress.
   */
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Replaced for each LOAD and SAVE; onStartCommand and onDestroy cancel it by setting its state
   * to CANCELLED.
   */
  private volatile Playlist.PlaylistStore loader;
  /**
   * Static, so it outlives a single service instance; LOAD and EXPAND write it and EXPAND and SAVE
   * read it.
   */
  private static Playlist loadedPlaylist = null;
  /**
   * Mirrors the persisted status and is the value sent as the STATUS extra in error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1588980661_ed375f379c_PlaylistManager()
  {
    super("Audioplayer_1588980661_ed375f379c_PlaylistManager");
  }
  
  /**
   * Sets the max age to 0, which turns off the staleness check in loadPlaylist; an intent without
   * that extra gets one day instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent localIntent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1588980661_ed375f379c_PlaylistManager.class);
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", filename);
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is stale, missing or unreadable, setting STALE, NOT_FOUND or
   * ERROR_LOADING. If the store reports itself cancelled or finished after load, it also returns
   * null but leaves the status as the caller set it.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    this.loader = new Playlist.PlaylistStore();
    Playlist localPlaylist = null;
    if (this.loader != null)
    {
      PlaylistStatus localStatus;
      try
      {
        // Taken before loading, so time spent reading the file does not add to the age.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.isFinished()))
        {
          // Example: read at now = 10000 with timestamp 4000 gives an age of 6000. With a max age
          // of 5000 that is STALE.
          long age = now - this.loader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // Only a fresh playlist is built and passed on to AudioService.
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // This catch must come before the IOException catch because FileNotFoundException is a
        // subclass; Java rejects the reverse order.
        localStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Returns UNKNOWN when no status has been stored. The stored text comes from name() in
   * writeStatus, so valueOf maps it back to the same constant.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = contextWrapper.getSharedPreferences("com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      if (localSharedPreferences.contains("STATUS")) {
        localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return localPlaylistStatus;
  }
  
  /**
   * Shared prefix for all action and broadcast names, so senders and receivers must build names
   * from it.
   */
  public static String getActionPrefix()
  {
    return "com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager.";
  }
  
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  /**
   * A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING with an
   * error broadcast; only a completed write sets SAVED and sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistStore(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // Reached both for rejected input and after an IOException.
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }
  
  /**
   * Sends the current status name, so callers must set the error status first for receivers to
   * tell the failures apart. The filename and id extras are added only when they are non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void sendSavedBroadcast(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * Every status change is stored at once, so the static readers in other components see it
   * without binding to the service.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }
  
  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, status.name());
        // commit writes synchronously, so the status is on disk before the next step or broadcast.
        localEditor.commit();
      }
    }
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading as well.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(contextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING also counts as saving, since an expand can end in a save when SAVE_AFTER_EXPANDING
   * is set.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(contextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // onCreate runs before any intent is handled, so the broadcast manager is ready for
    // onHandleIntent.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is saving is left alone, so a write already in progress is not cancelled when
    // the service is destroyed.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ((getActionPrefix() + "action.LOAD").equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME");
      // Without the extra the max age defaults to one day.
      long maxAge = intent.getLongExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
      // A missing or empty filename fails before any file access.
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      Playlist localLoaded = loadPlaylist(filename, maxAge);
      // A cancel that arrives while loading discards the result: the playlist is not stored in
      // loadedPlaylist, and CANCELLED_LOADING is reported.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      if (localLoaded != null)
      {
        if (localLoaded != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
          localIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Stored before the broadcast is sent, so a receiver that calls getLoadedPlaylist gets
          // the new playlist.
          loadedPlaylist = localLoaded;
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", filename);
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", localLoaded.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        return;
      }
      // The STATUS extra tells receivers why nothing loaded, for example STALE, NOT_FOUND or
      // ERROR_LOADING.
      Intent localIntent = new Intent();
      localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory(Intent.CATEGORY_DEFAULT);
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.STATUS", this.status.name());
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ((getActionPrefix() + "action.EXPAND").equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist = loadedPlaylist;
      if (localPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String playlistId = localPlaylist.id;
      boolean saveAfterExpanding = false;
      // Each of the four IDs must name a string-array resource; getStringArray throws
      // Resources.NotFoundException for one that does not, including the default 0.
      int filesResId = intent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME");
      // A null filename passes this check because "".equals(null) is false; savePlaylist then
      // rejects it with ERROR_SAVING.
      if ((!"".equals(filename)) && (intent.getBooleanExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist localExpanded;
      // Checked before any resources are read, so a cancel that has already arrived skips the
      // build.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, localPlaylist.id);
        return;
      }
      else if (localPlaylist != null)
      {
        localExpanded = null;
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The new builder keeps the old id and name and copies the other metadata, while the
          // tracks come only from the four resource arrays.
          this.expander = new Playlist.PlaylistBuilder(localPlaylist.id, localPlaylist.name);
          if (this.expander != null)
          {
            String[] files = localResources.getStringArray(filesResId);
            String[] titles = localResources.getStringArray(titlesResId);
            String[] descriptions = localResources.getStringArray(descriptionsResId);
            String[] trackTypes = localResources.getStringArray(trackTypesResId);
            this.expander.description = localPlaylist.description;
            this.expander.author = localPlaylist.author;
            this.expander.imageUrl = localPlaylist.imageUrl;
            this.expander.category = localPlaylist.category;
            localExpanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      else
      {
        localExpanded = null;
      }
      // A cancel during the build overrides its result, even if build returned a playlist.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (localExpanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(localExpanded);
        if (localExpanded != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
          localIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Replaces the loaded playlist, so a later SAVE writes the expanded version.
          loadedPlaylist = localExpanded;
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", localExpanded.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        if (saveAfterExpanding)
        {
          // The save status (SAVED or ERROR_SAVING) then overwrites EXPANDED.
          savePlaylist(localExpanded, filename);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, playlistId);
      }
      return;
    }
    if ((getActionPrefix() + "action.SAVE").equals(action))
    {
      // Saves whatever loadedPlaylist holds; if it is still null, savePlaylist sets ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(loadedPlaylist, intent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancellation is handled in onStartCommand
    if ((getActionPrefix() + "action.CANCEL").equals(action)) {}
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so CANCEL works while another intent is
    // being handled. The CANCEL intent is still passed to super, and onHandleIntent then ignores
    // it.
    if ((intent != null) && ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
