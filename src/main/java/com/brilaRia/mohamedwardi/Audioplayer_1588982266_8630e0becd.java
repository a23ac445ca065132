/*
 * Binds AudioplayerScreen to Audioplayer_1588982266_8630e0becd_PlaylistManager: manager class,
 * action prefix and load intent forward to that class's statics, and the loaded playlist is read
 * and set through its getCurrentPlaylist and setCurrentPlaylist. The string fields hold the error
 * text and track info that message(), infoTitle() and infoText() return, and start empty. The four
 * static helpers take a screen of this type and call its own playback method.
 */
package com.brilaRia.mohamedwardi;

import android.content.Intent;

/**
 * The player screen of version 1588982266_8630e0becd.
 */
public class Audioplayer_1588982266_8630e0becd extends AudioplayerScreen {
    /**
     * handleItemResult shows this text when a tap resolves to nothing.
     */
    String errorMessage = "";
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoYear = "";
    String infoComment = "";
    String infoUrl = "";
    boolean trackInfoRequested;

    static void handleItemResult(Audioplayer_1588982266_8630e0becd screen, AudioItem item, MediaResult result) {
        screen.handleItemResult(item, result);
    }

    static void resetPlayback(Audioplayer_1588982266_8630e0becd screen) {
        screen.resetPlayback();
    }

    static void updateDisplay(Audioplayer_1588982266_8630e0becd screen) {
        screen.updateDisplay();
    }

    static void stopPlayback(Audioplayer_1588982266_8630e0becd screen) {
        screen.stopPlayback();
    }

    @Override
    Class<?> manager() {
        return Audioplayer_1588982266_8630e0becd_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1588982266_8630e0becd_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1588982266_8630e0becd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist loadedPlaylist() {
        return Audioplayer_1588982266_8630e0becd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1588982266_8630e0becd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaResolver.ResultListener resultListener(AudioItem item) {
        // A new listener for every tap, built from this screen and the tapped item.
        return new Audioplayer_1588982266_8630e0becd$16(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1588982266_8630e0becd$17(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1588982266_8630e0becd$18(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1588982266_8630e0becd$19(this);
    }

    @Override
    String message() {
        return errorMessage;
    }

    @Override
    String infoTitle() {
        return infoTitle;
    }

    @Override
    String infoText() {
        // track_info_year gets artist, album, year, comment and url in that order, so its five
        // placeholders must follow that order.
        return getString(R.string.track_info_year, infoArtist, infoAlbum, infoYear, infoComment, infoUrl);
    }
}
