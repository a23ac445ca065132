/*
 * Holds a track's four strings, fixed at construction; the player screens list tracks by title and
 * pass the whole item to MediaResolver to play it or read its info.
 */
package com.brilaRia.mohamedwardi;

/**
 * One track of a playlist: where it is (a file path or a remote uri), its title, its description
 * and its type.
 */
public class AudioItem {
    public final String path;
    public final String title;
    public final String description;
    public final String type;

    public AudioItem(String path, String title, String description, String type) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
