/*
 * Static connectivity check: init must store the application context before isOnline is first
 * called, and isOnline then asks ConnectivityManager for the active network.
 */
package com.brilaRia.mohamedwardi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity of the device, asked through the Context the application hands in once.
 */
public final class NetworkUtils {
    private static Context appContext;

    private NetworkUtils() {
    }

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isOnline() {
        ConnectivityManager manager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network reads as offline, and so does an active network that is not yet
        // connected.
        return info != null && info.isConnected();
    }
}
