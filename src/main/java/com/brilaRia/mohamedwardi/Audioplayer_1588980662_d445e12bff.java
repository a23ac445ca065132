/*
 * Binds AudioplayerScreen to Audioplayer_1588980662_d445e12bff_PlaylistManager: manager class,
 * action prefix, load intent and the playlist getter and setter all forward to that class's
 * statics. The string fields hold the status text and track info that message(), infoTitle() and
 * infoText() return, and start empty. The four static helpers take a screen of this type and call
 * its own playback method.
 */
package com.brilaRia.mohamedwardi;

import android.content.Intent;

/**
 * The player screen of version 1588980662_d445e12bff.
 */
public class Audioplayer_1588980662_d445e12bff extends AudioplayerScreen {
    /**
     * handleItemResult shows this text when a tap resolves to nothing.
     */
    String statusMessage = "";
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoComment = "";
    String infoPath = "";
    boolean showingTrackInfo;

    static void handleItemResult(Audioplayer_1588980662_d445e12bff screen, AudioItem item, MediaResult result) {
        screen.handleItemResult(item, result);
    }

    static void resetPlayback(Audioplayer_1588980662_d445e12bff screen) {
        screen.resetPlayback();
    }

    static void updateDisplay(Audioplayer_1588980662_d445e12bff screen) {
        screen.updateDisplay();
    }

    static void stopPlayback(Audioplayer_1588980662_d445e12bff screen) {
        screen.stopPlayback();
    }

    @Override
    Class<?> manager() {
        return Audioplayer_1588980662_d445e12bff_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588980662_d445e12bff_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1588980662_d445e12bff_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist loadedPlaylist() {
        return Audioplayer_1588980662_d445e12bff_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1588980662_d445e12bff_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaResolver.ResultListener resultListener(AudioItem item) {
        // A new listener for every tap, built from this screen and the tapped item.
        return new Audioplayer_1588980662_d445e12bff$16(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1588980662_d445e12bff$17(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1588980662_d445e12bff$18(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1588980662_d445e12bff$19(this);
    }

    @Override
    String message() {
        return statusMessage;
    }

    @Override
    String infoTitle() {
        return infoTitle;
    }

    @Override
    String infoText() {
        // track_info_genre gets artist, album, genre, comment and path in that order, so its five
        // placeholders must follow that order.
        return getString(R.string.track_info_genre, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }
}
