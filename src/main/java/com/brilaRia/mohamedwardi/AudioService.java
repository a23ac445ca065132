/*
 * Keeps one static playlist for the whole process; the playlist managers replace it as loading or
 * expanding ends, and each player screen shows it first in onCreate.
 */
package com.brilaRia.mohamedwardi;

/**
 * Holds the playlist the player screens show, as the playlist managers hand it over.
 */
public final class AudioService {
    /**
     * Volatile, so a playlist set on one thread is seen by the next read on any other; null until
     * first set.
     */
    private static volatile Playlist playlist;

    private AudioService() {
    }

    /**
     * A playlist just loaded is shown at once, so the library plays offline before it is
     * expanded.
     */
    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Playlist getPlaylist() {
        return playlist;
    }
}
