/*
 * Static helpers that read the screen's size class and its pixel metrics from a Context's
 * resources; the private constructor keeps the class from being instantiated.
 */
package com.brilaRia.mohamedwardi;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts for layout decisions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits of screenLayout, and the size constants rise from small
        // to extra large, so >= LARGE covers both large and extra large.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen's width across its shorter side in pixels, as in portrait, whatever the current
     * orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the smaller side makes the result the same in either orientation: 1920x1080 in
        // landscape and 1080x1920 in portrait both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
