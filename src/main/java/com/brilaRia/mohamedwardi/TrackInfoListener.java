package com.brilaRia.mohamedwardi;

/**
 * Gets the metadata read from a track.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
