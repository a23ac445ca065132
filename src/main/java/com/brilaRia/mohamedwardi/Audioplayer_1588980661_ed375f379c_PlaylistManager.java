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
 * IntentService runs one intent at a time on a worker thread. The load, expand and save status is
 * written to shared preferences so the static helpers can read it from any ContextWrapper.
 */
public class Audioplayer_1588980661_ed375f379c_PlaylistManager
  extends IntentService
{
  private LocalBroadcastManager broadcastManager;
  /**
   * volatile because onStartCommand writes these on the main thread while onHandleIntent reads
   * them on the worker thread.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistBuilder expander;
  private volatile Playlist.PlaylistStore loader;
  /**
   * Static, so it outlives a single service instance. It is set by load and expand and read by
   * SAVE and EXPAND.
   */
  private static Playlist loadedPlaylist = null;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1588980661_ed375f379c_PlaylistManager()
  {
    super("Audioplayer_1588980661_ed375f379c_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(getActionPrefix() + "action.LOAD", null, paramContext, Audioplayer_1588980661_ed375f379c_PlaylistManager.class);
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns off the staleness check in loadPlaylist, so explicit loads accept a
    // playlist of any age.
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null on a missing file, a read error, a stale playlist, or a store that is already
   * cancelled or finished. In each failure case the status shows why.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistStore();
    Playlist.PlaylistStore localStore = this.loader;
    Playlist localPlaylist = null;
    if (localStore != null)
    {
      PlaylistStatus localStatus;
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.isFinished()))
        {
          // Example: read at l1 = 10000 with timestamp 4000 gives an age of 6000. With a max age
          // of 5000 that is STALE.
          long l2 = l1 - this.loader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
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
   * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus2 = PlaylistStatus.UNKNOWN;
    PlaylistStatus localPlaylistStatus1 = localPlaylistStatus2;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      localPlaylistStatus1 = localPlaylistStatus2;
      if (localSharedPreferences.contains("STATUS")) {
        localPlaylistStatus1 = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return localPlaylistStatus1;
  }
  
  public static String getActionPrefix()
  {
    return "com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager.";
  }
  
  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist, or a null or empty filename, skips the save and reports ERROR_SAVING.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistStore(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        // save() can throw an IOException that its signature does not declare
        if (false) {
          throw (IOException) null;
        }
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(paramString, null);
  }
  
  /**
   * The STATUS extra carries the current status so receivers can tell the failure kinds apart.
   * Filename and id are added only when non-null.
   */
  private void sendErrorBroadcast(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void sendSavedBroadcast(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    writeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    // Must use the same preferences name as readStatus, or the static queries never see updates.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brilaRia.mohamedwardi.Audioplayer_1588980661_ed375f379c.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit() writes synchronously, so a readStatus call right after setStatus sees the new
        // value.
        localEditor.commit();
      }
    }
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading because expand works on the loaded playlist.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING counts as saving because an expand may end with a save.
   */
  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A store that is saving is not cancelled, so a save in progress can finish writing.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    long l;
    if ((getActionPrefix() + "action.LOAD").equals(str))
    {
      setStatus(PlaylistStatus.LOADING);
      str = paramIntent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME");
      // Without the extra the max age defaults to 86400000 ms, which is 24 hours.
      l = paramIntent.getLongExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str == null) || ("".equals(str)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(str, null);
        return;
      }
      Playlist localLoaded = loadPlaylist(str, l);
      // A CANCEL can arrive on the main thread while loading, so cancellation is checked after the
      // load returns.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(str, null);
        return;
      }
      if (localLoaded != null)
      {
        if (localLoaded != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Set before broadcasting so receivers calling getLoadedPlaylist get this playlist.
          loadedPlaylist = localLoaded;
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", str);
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", localLoaded.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        return;
      }
      Intent localIntent = new Intent();
      localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      // The status distinguishes NOT_FOUND, STALE and ERROR_LOADING for receivers.
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.STATUS", this.status.name());
      localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME", str);
      this.broadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ((getActionPrefix() + "action.EXPAND").equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist = loadedPlaylist;
      // EXPAND needs a prior successful LOAD in this process.
      if (localPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String str2 = localPlaylist.id;
      int k = 0;
      // All four resource ids must be supplied. getStringArray throws Resources.NotFoundException
      // for the default 0.
      int j = paramIntent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILES_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int n = paramIntent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int i1 = paramIntent.getIntExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      str = paramIntent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME");
      // A null filename still sets the flag. savePlaylist then rejects it and reports
      // ERROR_SAVING.
      if ((!"".equals(str)) && (paramIntent.getBooleanExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        k = 1;
      }
      Playlist localExpanded;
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
          this.expander = new Playlist.PlaylistBuilder(localPlaylist.id, localPlaylist.name);
          if (this.expander != null)
          {
            String[] arrayOfString0 = localResources.getStringArray(j);
            String[] arrayOfString1 = localResources.getStringArray(m);
            String[] arrayOfString2 = localResources.getStringArray(n);
            String[] arrayOfString3 = localResources.getStringArray(i1);
            Playlist.PlaylistBuilder localBuilder = this.expander;
            localBuilder.description = localPlaylist.description;
            localBuilder.author = localPlaylist.author;
            localBuilder.imageUrl = localPlaylist.imageUrl;
            localBuilder.category = localPlaylist.category;
            localExpanded = localBuilder.addTracks(arrayOfString0, arrayOfString1, arrayOfString2, arrayOfString3).build();
          }
        }
      }
      else
      {
        localExpanded = null;
      }
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, str2);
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
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Replaces the loaded playlist before broadcasting, so a later SAVE writes the expanded
          // version.
          loadedPlaylist = localExpanded;
          localIntent.putExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.PLAYLIST_ID", localExpanded.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        if (k != 0)
        {
          savePlaylist(localExpanded, str);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, str2);
      }
      return;
    }
    if ((getActionPrefix() + "action.SAVE").equals(str))
    {
      setStatus(PlaylistStatus.SAVING);
      // If nothing has been loaded, loadedPlaylist is null and this ends in ERROR_SAVING.
      savePlaylist(loadedPlaylist, paramIntent.getStringExtra("com.brilaRia.mohamedwardi.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancellation is handled in onStartCommand
    if ((getActionPrefix() + "action.CANCEL").equals(str)) {}
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // CANCEL is handled here because onStartCommand runs at once on the main thread. In
    // onHandleIntent it would wait behind the work it is meant to stop.
    if ((paramIntent != null) && ((getActionPrefix() + "action.CANCEL").equals(paramIntent.getAction())))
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
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
