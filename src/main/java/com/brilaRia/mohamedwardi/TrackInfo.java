/*
 * Reads a track's metadata once through MediaMetadataRetriever and keeps it as plain strings: four
 * raw fields plus three combined lines built with join. A missing key becomes an empty string, so
 * no field is ever null and join can drop the separator when either side is empty.
 */
package com.brilaRia.mohamedwardi;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * A track's own metadata, as its file or stream tells it. The versions of the player show
 * different fields: artist, album, genre and year; or a summary (artist and album), details
 * (type and length) and notes (genre and year).
 */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String genre;
    public final String year;
    public final String summary;
    public final String details;
    public final String notes;

    private TrackInfo(MediaMetadataRetriever retriever) {
        artist = value(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = value(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        genre = value(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        year = value(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        String millis = value(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
        String length = "";
        if (millis.length() > 0) {
            // The duration arrives as text in milliseconds and only whole seconds are kept:
            // "245300" gives 245 s, shown as "4:05", and since minutes don't wrap, 3725 s gives
            // "62:05".
            long seconds = Long.parseLong(millis) / 1000;
            length = String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        summary = join(" - ", artist, album);
        // details puts the container's MIME type, such as audio/mpeg, before the formatted length.
        details = join(", ", value(retriever, MediaMetadataRetriever.METADATA_KEY_MIMETYPE), length);
        notes = join(", ", genre, year);
    }

    /**
     * Reads the metadata of a source; throws a RuntimeException when the source can't be read.
     */
    static TrackInfo read(MediaResult source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote sources use the overload that takes a header map; local paths use the
            // overload that takes a plain path.
            if (source.remote)
                retriever.setDataSource(source.source, new HashMap<String, String>());
            else
                retriever.setDataSource(source.source);
            return new TrackInfo(retriever);
        } finally {
            try {
                // release runs whether or not reading succeeded, so the retriever is freed even
                // when setDataSource throws.
                retriever.release();
            } catch (java.io.IOException e) {
                // nothing was kept open
            }
        }
    }

    private static String value(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }

    private static String join(String separator, String first, String second) {
        // Example: (" - ", "Artist", "") gives "Artist", two non-empty sides give "Artist -
        // Album", and two empty sides give "".
        if (first.length() == 0 || second.length() == 0)
            return first + second;
        return first + separator + second;
    }
}
