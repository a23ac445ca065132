/*
 * Holds a playlist's id, eleven string fields and its tracks, together with two helpers. values
 * and setValues turn the fields into and out of a positional array, the one order used both for
 * the JSON file and for copying a builder's fields into a plain Playlist. PlaylistStore saves a
 * playlist to a private app file as JSON with a save timestamp and reads it back in two steps,
 * load and then getPlaylist, while PlaylistBuilder collects tracks and builds a copy. Both carry a
 * state that, once CANCELLED, no later step can leave.
 */
package com.brilaRia.mohamedwardi;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist: its id, the fields the versions of the app keep about it, and its tracks.
 */
public class Playlist {
    public final String id;
    public String name;
    public String description = "";
    public String author = "";
    public String imageUrl = "";
    public String category = "";
    public String link = "";
    public String extraField = "";
    public String freeExtraField = "";
    public String premiumExtraField = "";
    public String trialExtraField = "";
    public String extras = "";
    public final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The index order matters: setValues reads the same positions and saved files store the fields
     * in this order, so reordering or inserting here breaks files that were already written.
     */
    String[] values() {
        return new String[] {name, description, author, imageUrl, category, link, extraField,
                freeExtraField, premiumExtraField, trialExtraField, extras};
    }

    /**
     * Needs at least 11 entries, since a shorter array throws ArrayIndexOutOfBoundsException; any
     * extra entries are ignored.
     */
    void setValues(String[] values) {
        name = values[0];
        description = values[1];
        author = values[2];
        imageUrl = values[3];
        category = values[4];
        link = values[5];
        extraField = values[6];
        freeExtraField = values[7];
        premiumExtraField = values[8];
        trialExtraField = values[9];
        extras = values[10];
    }

    /**
     * Saves a playlist with the time of saving to a file of the app's files, and loads it back:
     * load reads the file and its timestamp, getPlaylist then makes the playlist of it. A store
     * that is cancelled while it works stops and stays cancelled.
     */
    public static class PlaylistStore {
        public enum StoreState { PENDING, LOADING, LOADED, SAVING, FINISHED, FAILED, CANCELLED }

        /**
         * volatile so that a state written from another thread, such as CANCELLED, is seen by the
         * checks inside the loops.
         */
        public volatile StoreState state = StoreState.PENDING;
        /**
         * Set by load from the file and by save to the current time in milliseconds.
         */
        public long timestamp;
        private Playlist playlist;
        /**
         * The parsed JSON kept between load and getPlaylist; it stays null until a load succeeds.
         */
        private JSONObject data;

        public PlaylistStore() {
        }

        public PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Moves on to the next state unless the store was cancelled. */
        private synchronized boolean moveTo(StoreState next) {
            if (state == StoreState.CANCELLED)
                return false;
            state = next;
            return true;
        }

        public void load(Context context, String filename) throws IOException {
            // A cancelled store returns quietly here and leaves timestamp and data as they were.
            if (!moveTo(StoreState.LOADING))
                return;
            try {
                InputStream in = context.openFileInput(filename);
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    // Reading stops early on a cancel, and the check below then returns without
                    // parsing the partial text.
                    for (int n; (n = in.read(buffer)) >= 0 && !isCancelled(); )
                        text.write(buffer, 0, n);
                } finally {
                    in.close();
                }
                if (isCancelled())
                    return;
                // The whole file is decoded as UTF-8 before it is parsed, the same encoding save
                // writes with.
                JSONObject json = new JSONObject(text.toString("UTF-8"));
                // A file without a numeric timestamp throws JSONException and ends FAILED, just
                // like malformed text.
                timestamp = json.getLong("timestamp");
                data = json;
                // If a cancel came during parsing, the state stays CANCELLED even though data and
                // timestamp are set.
                moveTo(StoreState.LOADED);
            } catch (JSONException e) {
                moveTo(StoreState.FAILED);
                // JSON errors are rethrown as IOException with the cause kept, and a missing
                // file's FileNotFoundException goes through the IOException branch, so callers
                // handle a single type.
                throw new IOException("Not a playlist file: " + filename, e);
            } catch (IOException e) {
                moveTo(StoreState.FAILED);
                throw e;
            }
        }

        /**
         * The playlist of the loaded file; null when cancelled.
         */
        public Playlist getPlaylist(Context context) throws IOException {
            try {
                // isNull is checked first so that a JSON null comes back as a Java null.
                JSONArray fields = data.getJSONArray("fields");
                String[] values = new String[fields.length()];
                for (int i = 0; i < values.length; i++)
                    values[i] = fields.isNull(i) ? null : fields.getString(i);
                // The name starts as null and is then filled from values[0] by setValues.
                Playlist loaded = new Playlist(data.getString("id"), null);
                loaded.setValues(values);
                JSONArray tracks = data.getJSONArray("tracks");
                // A cancel stops adding tracks, after which moveTo fails and null is returned
                // instead of a partly filled playlist.
                for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                    JSONArray track = tracks.getJSONArray(i);
                    // Each track is a four-element array in the order path, title, description,
                    // type, matching what save writes.
                    loaded.tracks.add(new AudioItem(track.getString(0), track.getString(1),
                            track.getString(2), track.getString(3)));
                }
                return moveTo(StoreState.FINISHED) ? loaded : null;
            } catch (JSONException e) {
                moveTo(StoreState.FAILED);
                // Reached when a loaded file lacks fields, id or tracks, or when a track has fewer
                // than four elements.
                throw new IOException("Not a playlist file", e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            // Unlike load, a cancelled save throws InterruptedIOException, so the caller can tell
            // that nothing was written.
            if (!moveTo(StoreState.SAVING))
                throw new InterruptedIOException("Cancelled before saving " + filename);
            try {
                JSONObject json = new JSONObject();
                // The stored timestamp is taken while the JSON is built, before the write, and it
                // stays set even if the write fails.
                timestamp = System.currentTimeMillis();
                json.put("timestamp", timestamp);
                json.put("id", playlist.id);
                // The JSONArray keeps the order of values(), which getPlaylist relies on when
                // reading the file back.
                json.put("fields", new JSONArray(Arrays.asList(playlist.values())));
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONArray(Arrays.asList(
                            item.path, item.title, item.description, item.type)));
                }
                json.put("tracks", tracks);
                // The last cancel check comes before the file is opened, because MODE_PRIVATE
                // replaces an existing file; once writing starts, the save runs to the end.
                if (isCancelled())
                    throw new InterruptedIOException("Cancelled while saving " + filename);
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    // The JSON text is written in a single call as UTF-8, the encoding load
                    // decodes with.
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // If a cancel arrived during the write, the file is complete but the state stays
                // CANCELLED.
                moveTo(StoreState.FINISHED);
            } catch (JSONException e) {
                moveTo(StoreState.FAILED);
                // Wrapped as IOException, as in load, so callers deal with a single exception
                // type.
                throw new IOException("Unable to write " + filename, e);
            }
        }

        public boolean isCancelled() {
            return state == StoreState.CANCELLED;
        }

        public boolean isFinished() {
            return state == StoreState.FINISHED;
        }

        public boolean isFailed() {
            return state == StoreState.FAILED;
        }

        public boolean isLoading() {
            return state == StoreState.LOADING;
        }

        public boolean isSaving() {
            return state == StoreState.SAVING;
        }

        public boolean isPending() {
            return state == StoreState.PENDING;
        }

        /**
         * Covers both directions of work; PENDING, LOADED and the end states do not count as
         * running.
         */
        public boolean isRunning() {
            return isLoading() || isSaving();
        }
    }

    /**
     * A playlist under construction: the manager copies the fields it keeps into it, adds the
     * tracks and builds the playlist. A cancelled builder stops and builds nothing.
     */
    public static class PlaylistBuilder extends Playlist {
        private enum BuildState { PENDING, RUNNING, FINISHED, CANCELLED }

        /**
         * volatile, like the store's state, so a cancel from another thread is seen by the loop in
         * addTracks.
         */
        private volatile BuildState state = BuildState.PENDING;

        public PlaylistBuilder(String id, String name) {
            super(id, name);
        }

        /**
         * Same rule as PlaylistStore.moveTo: once the state is CANCELLED, every later move is
         * refused.
         */
        private synchronized boolean moveTo(BuildState next) {
            if (state == BuildState.CANCELLED)
                return false;
            state = next;
            return true;
        }

        /**
         * One track per file, with the title, description and type at the same index.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // On a cancelled builder nothing is added but this is still returned for chaining;
            // repeated calls append further tracks.
            if (moveTo(BuildState.RUNNING)) {
                // The other arrays are read at each file index, so titles, descriptions and types
                // need at least files.length entries.
                for (int i = 0; i < files.length && !isCancelled(); i++)
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
            }
            return this;
        }

        public Playlist build() {
            // The copy takes the fields through values and setValues and gets its own track list,
            // so later changes to the builder's list don't alter it.
            Playlist built = new Playlist(id, name);
            built.setValues(values());
            built.tracks.addAll(tracks);
            // The copy is made first and then discarded if cancelled, so a cancelled builder's
            // build returns null.
            return moveTo(BuildState.FINISHED) ? built : null;
        }

        public void cancel() {
            // Set directly instead of through moveTo, because a builder may be cancelled from any
            // state.
            state = BuildState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == BuildState.CANCELLED;
        }

        public boolean isPending() {
            return state == BuildState.PENDING;
        }

        public boolean isRunning() {
            return state == BuildState.RUNNING;
        }
    }
}
