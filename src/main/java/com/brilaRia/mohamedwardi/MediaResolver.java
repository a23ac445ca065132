/*
 * Checks on one shared background thread whether a track's path can be played, either as an
 * existing local file or as an http(s) uri while the device is online, and posts the verdict back
 * through a main-looper Handler. readTrackInfo chains onto resolve: after a successful resolve it
 * queues the metadata read on the same worker and again posts the result to the main thread.
 * Because the executor is static and single-threaded, all resolves and reads from every instance
 * run one at a time in the order they were submitted.
 */
package com.brilaRia.mohamedwardi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves a track to a playable source off the main thread and answers on the main thread. A
 * track without a source fails with code -1, a remote one while offline with code -3; the
 * listener is told the failure, then gets a null result.
 */
public class MediaResolver {
    public interface ResultListener {
        void onResult(MediaResult result);

        void onStatus(String message, int code);
    }

    static final int NO_SOURCE = -1;
    static final int UNREACHABLE = -3;

    private final Context context;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public MediaResolver(Context context) {
        // The application context is kept, so the resolver never holds on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public void resolve(final AudioItem item, final ResultListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A null path is treated as empty and so fails with NO_SOURCE.
                final String path = item.path == null ? "" : item.path;
                // Only the http and https schemes count as remote; any other string is treated as
                // a local file path and must exist on disk.
                final boolean remote = path.startsWith("http://") || path.startsWith("https://");
                final int code;
                // A remote uri is never contacted here; only connectivity decides its code, so it
                // can pass here and still fail when it is read.
                if (path.length() == 0 || (!remote && !new File(path).exists()))
                    code = NO_SOURCE;
                else if (remote && !NetworkUtils.isOnline())
                    code = UNREACHABLE;
                else
                    code = 0;
                // code and path are final locals so the posted runnable can read them later on the
                // main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            listener.onResult(new MediaResult(path, remote));
                            return;
                        }
                        // item.title fills the format argument of whichever message is chosen, and
                        // the message is sent together with the numeric code.
                        listener.onStatus(context.getString(code == NO_SOURCE ? R.string.no_source
                                : R.string.source_unreachable, item.title), code);
                        listener.onResult(null);
                    }
                });
            }
        });
    }

    /**
     * Reads the track's metadata off the main thread: the listener gets it, noSource runs when
     * the track has nothing to read from, failed when reading throws.
     */
    public void readTrackInfo(AudioItem item, final TrackInfoListener listener, final Runnable noSource,
                              final Runnable failed) {
        resolve(item, new ResultListener() {
            @Override
            public void onResult(final MediaResult result) {
                // A null result means resolve failed; its message went to the empty onStatus below
                // and is dropped, so noSource runs for both NO_SOURCE and UNREACHABLE.
                if (result == null) {
                    noSource.run();
                    return;
                }
                // The read is sent back to the worker because onResult runs on the main thread,
                // and reading metadata may block on file or network access.
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final TrackInfo info = TrackInfo.read(result);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTrackInfo(info);
                                }
                            });
                        } catch (RuntimeException e) {
                            // Only a RuntimeException is caught; failed is posted so that it, like
                            // the success path, runs on the main thread.
                            main.post(failed);
                        }
                    }
                });
            }

            @Override
            public void onStatus(String message, int code) {
            }
        });
    }
}
