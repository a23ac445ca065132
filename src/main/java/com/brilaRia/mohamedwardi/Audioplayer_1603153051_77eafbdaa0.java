/*
 * Binds AudioplayerScreen to Audioplayer_1603153051_77eafbdaa0_PlaylistManager: manager class,
 * load intent and the playlist getter and setter forward to that class's statics, and the action
 * prefix comes from its getPrefix. The string fields hold the last error text and track info that
 * message(), infoTitle() and infoText() return, and start empty. The four static helpers take a
 * screen of this type and call its own playback method.
 */
package com.brilaRia.mohamedwardi;

import android.content.Intent;

/**
 * The player screen of version 1603153051_77eafbdaa0.
 */
public class Audioplayer_1603153051_77eafbdaa0 extends AudioplayerScreen {
    /**
     * handleItemResult shows this text when a tap resolves to nothing.
     */
    String lastErrorMessage = "";
    String infoTitle = "";
    String infoSummary = "";
    String infoDetails = "";
    String infoNotes = "";
    String infoExtra = "";
    String infoDescription = "";
    boolean infoDialogShown;

    static void handleItemResult(Audioplayer_1603153051_77eafbdaa0 screen, AudioItem item, MediaResult result) {
        screen.handleItemResult(item, result);
    }

    static void resetPlayback(Audioplayer_1603153051_77eafbdaa0 screen) {
        screen.resetPlayback();
    }

    static void updateDisplay(Audioplayer_1603153051_77eafbdaa0 screen) {
        screen.updateDisplay();
    }

    static void stopPlayback(Audioplayer_1603153051_77eafbdaa0 screen) {
        screen.stopPlayback();
    }

    @Override
    Class<?> manager() {
        return Audioplayer_1603153051_77eafbdaa0_PlaylistManager.class;
    }

    @Override
    String actionPrefix() {
        return Audioplayer_1603153051_77eafbdaa0_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1603153051_77eafbdaa0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist loadedPlaylist() {
        return Audioplayer_1603153051_77eafbdaa0_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1603153051_77eafbdaa0_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaResolver.ResultListener resultListener(AudioItem item) {
        // A new listener for every tap, built from this screen and the tapped item.
        return new Audioplayer_1603153051_77eafbdaa0$16(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1603153051_77eafbdaa0$17(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1603153051_77eafbdaa0$18(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1603153051_77eafbdaa0$19(this);
    }

    @Override
    String message() {
        return lastErrorMessage;
    }

    @Override
    String infoTitle() {
        return infoTitle;
    }

    @Override
    String infoText() {
        // track_info_summary gets summary, details, notes, extra and description in that order, so
        // its five placeholders must follow that order; infoTitle stays out of the text.
        return getString(R.string.track_info_summary, infoSummary, infoDetails, infoNotes, infoExtra, infoDescription);
    }
}
