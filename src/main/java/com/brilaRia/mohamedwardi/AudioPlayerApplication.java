/*
 * Runs once per process, before any activity or service is created, so NetworkUtils and the cache
 * folder path are set before the screens and cache services use them.
 */
package com.brilaRia.mohamedwardi;

import android.app.Application;

import java.io.File;

/**
 * Hands the app's Context to NetworkUtils and sets the folder of the audio cache.
 */
public class AudioPlayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.init(this);
        AudioCacheMap.setDirectory(new File(getFilesDir(), "audio").getPath());
    }
}
