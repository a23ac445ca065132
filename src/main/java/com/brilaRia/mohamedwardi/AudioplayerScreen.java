/*
 * Each version's subclass supplies its manager class, broadcast prefix, playlist getter and
 * setter, resolver callbacks and info strings through the abstract methods, and this class ties
 * them together. onCreate shows what AudioService holds, registers for the manager's three
 * playlist broadcasts, then asks the manager to load the saved playlist file; a not-loaded reply
 * leads to expandBasePlaylist, any other reply shows the manager's playlist. Taps go to
 * MediaResolver with a listener from the subclass; long presses go through showTrackInfo to
 * readTrackInfo.
 */
package com.brilaRia.mohamedwardi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player screens of the app's versions do alike: show the playlist their own playlist
 * manager loads (or, when none is saved yet, expands from the app's track arrays and saves), play
 * a tapped track and show a long-pressed track's info (dialog 3 while it is read, then dialog 2).
 */
public abstract class AudioplayerScreen extends Activity {
    /**
     * Prefix of the extras sent to the playlist managers; keys are formed by appending names such
     * as FILENAME.
     */
    static final String EXTRA = "com.brilaRia.mohamedwardi.PlaylistManager.extra.";
    static final String PLAYLIST_ID = "mohamedwardi";

    /**
     * Created on the first track played and released in stopPlayback; null means no player exists.
     */
    MediaPlayer mediaPlayer;
    MediaResolver resolver;
    /**
     * Backs the adapter; show refills it in place, so the adapter always reads this same list.
     */
    final List<AudioItem> tracks = new ArrayList<AudioItem>();
    TextView messageView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private AlertDialog infoDialog;
    private BroadcastReceiver receiver;

    /** The PlaylistManager of this screen's version. */
    abstract Class<?> manager();

    /**
     * Start of the manager's action and broadcast names; "action.EXPAND" and "broadcast." names
     * are appended to it.
     */
    abstract String actionPrefix();

    abstract Intent createLoadIntent(String filename);

    abstract Playlist loadedPlaylist();

    abstract void setLoadedPlaylist(Playlist playlist);

    abstract MediaResolver.ResultListener resultListener(AudioItem item);

    abstract TrackInfoListener trackInfoListener(AudioItem item);

    abstract Runnable noTrackInfo(AudioItem item);

    abstract Runnable trackInfoFailed();

    /** The failure the resolver reported last. */
    abstract String message();

    abstract String infoTitle();

    /** The version's info fields, as dialog 2 shows them. */
    abstract String infoText();

    /**
     * Named after the runtime class, so each version's screen loads and saves its own file.
     */
    String playlistFile() {
        return getClass().getSimpleName() + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        messageView = (TextView) findViewById(R.id.message);
        RecyclerView list = (RecyclerView) findViewById(R.id.track_list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        adapter = new TrackAdapter();
        list.setAdapter(adapter);
        resolver = new MediaResolver(this);
        // Shows the shared playlist at once, before the manager's load ends; nothing is shown
        // while it is null.
        show(AudioService.getPlaylist());

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A NOT_LOADED reply starts the expansion; LOADED and EXPANDED both show whatever
                // the manager now holds.
                if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED"))
                    expandBasePlaylist();
                else
                    show(loadedPlaylist());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(actionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load starts, so no reply can arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        startService(createLoadIntent(playlistFile()));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so a late reply cannot call show on a finished screen; then the
        // player is released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopPlayback();
        super.onDestroy();
    }

    /** No playlist is saved yet: the base playlist gets the app's tracks and is saved. */
    private void expandBasePlaylist() {
        // The manager is given an empty playlist with the fixed id and the app's name before the
        // EXPAND request; the four array ids name the track sources, and SAVE_AFTER_EXPANDING asks
        // for the result to be written to playlistFile.
        setLoadedPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name)));
        startService(new Intent(actionPrefix() + "action.EXPAND", null, this, manager())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types)
                .putExtra(EXTRA + "FILENAME", playlistFile())
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    private void show(Playlist playlist) {
        if (playlist == null)
            return;
        tracks.clear();
        // The tracks are copied, so later changes to that playlist show only on the next call to
        // show.
        tracks.addAll(playlist.tracks);
        adapter.notifyDataSetChanged();
    }

    /** Plays the resolved source; with nothing to play, shows the failure the resolver told. */
    void handleItemResult(AudioItem item, MediaResult result) {
        if (result == null) {
            messageView.setText(message());
            return;
        }
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // reset clears any track still playing or prepared, so one player serves every tap.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(result.source);
            // prepare blocks the main thread until the source is ready; a failure there or in
            // setDataSource shows unable_to_play, and the player is kept and reset on the next
            // tap.
            mediaPlayer.prepare();
            mediaPlayer.start();
            messageView.setText(getString(R.string.now_playing, item.title));
        } catch (IOException e) {
            messageView.setText(getString(R.string.unable_to_play, item.title));
        }
    }

    void resetPlayback() {
        // Keeps the player for reuse, unlike stopPlayback, which releases it.
        if (mediaPlayer != null)
            mediaPlayer.reset();
    }

    void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Refreshes the info dialog; with nothing playing, no "Playing" message stays. */
    void updateDisplay() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying())
            messageView.setText("");
        // infoDialog is null until dialog 2 is first created, so before that only the message is
        // touched.
        if (infoDialog != null) {
            infoDialog.setTitle(infoTitle());
            infoDialog.setMessage(infoText());
        }
    }

    void showTrackInfo(AudioItem item) {
        showDialog(3);
        // The item goes to the resolver and to the info listener and no-info runnable, so each
        // callback knows which track it concerns; the failure runnable gets no item.
        resolver.readTrackInfo(item, trackInfoListener(item), noTrackInfo(item), trackInfoFailed());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this once per id and keeps the dialog, so a later showDialog reuses it;
        // that is why infoDialog is kept and updateDisplay refreshes its title and message.
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.reading_track_info));
            progress.setIndeterminate(true);
            return progress;
        }
        if (id == 2) {
            infoDialog = new AlertDialog.Builder(this).setTitle(infoTitle()).setMessage(infoText())
                    .setPositiveButton(android.R.string.ok, null).create();
            return infoDialog;
        }
        return super.onCreateDialog(id);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // Empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            // Listeners are set at every bind, since a recycled view would otherwise keep the
            // previous track's listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resolver.resolve(item, resultListener(item));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showTrackInfo(item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
