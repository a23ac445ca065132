/*
 * Immutable pair of a playable source string and whether it is remote; MediaResolver produces it
 * and TrackInfo.read chooses its data source by it.
 */
package com.brilaRia.mohamedwardi;

/**
 * A track resolved to a source a MediaPlayer can play: a file path or a remote uri.
 */
public class MediaResult {
    public final String source;
    public final boolean remote;

    public MediaResult(String source, boolean remote) {
        this.source = source;
        this.remote = remote;
    }
}
