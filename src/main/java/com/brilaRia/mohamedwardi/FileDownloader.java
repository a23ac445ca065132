/*
 * Queued download service: each start intent without an action is handled in turn on
 * IntentService's worker thread, which fetches FROM_URI into a TO_PATH.part file and renames it
 * into place only on success, so a partial file never sits at TO_PATH. Cancel intents skip that
 * queue in onStartCommand and record a time in the shared cancels map, which the worker checks
 * before connecting and before each write. Every reply is a local broadcast that carries all of
 * the request's extras plus, for PROGRESS, the byte counts and, for ERROR, the message.
 */
package com.brilaRia.mohamedwardi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time. Replies DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED or ERROR, each with the request's extras. CANCEL stops the download of
 * FROM_URI whether it runs or still waits in the queue.
 */
public class FileDownloader extends IntentService {
    /**
     * Prefix of every extra key that is read from requests and written to replies.
     */
    private static final String EXTRA = "com.example.app.extra.";

    /**
     * Cancelled uris with the time of the cancel: a download requested before then is stopped.
     */
    private final Map<String, Long> cancels = new ConcurrentHashMap<String, Long>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Acted on here, on the main thread, since the queue would hold it behind the download.
        if (intent != null && "com.example.app.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // A cancel without TIMESTAMP counts from now, so it stops every download of that uri
            // requested up to this moment; a later cancel for the same uri replaces the earlier
            // time.
            cancels.put(intent.getStringExtra(EXTRA + "FROM_URI"),
                    intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
        }
        // The cancel intent is still passed on to the queue, where onHandleIntent skips it because
        // it has an action.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String uri, long requested) {
        Long cancelled = cancels.get(uri);
        // Example: a request stamped 1000 is stopped by a cancel stamped 1000 or 1500 but not by
        // one stamped 900, so a cancel never reaches requests made after it.
        return cancelled != null && cancelled >= requested;
    }

    private void reply(Intent request, String what, Intent extras) {
        // The outcome name is appended to a fixed action prefix, so a listener registers for each
        // outcome's action separately.
        Intent result = new Intent("com.example.app.FileDownloader.broadcast." + what);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The request's extras go in first so listeners can match the reply to its FROM_URI and
        // TO_PATH; reply-specific extras are added afterwards and override any key of the same
        // name.
        result.putExtras(request);
        if (extras != null)
            result.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents without an action are downloads; the forwarded cancel intents end up here
        // too and are skipped.
        if (intent == null || intent.getAction() != null)
            return;
        String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        // A missing TIMESTAMP counts as 0, so any recorded cancel for the uri, whatever its time,
        // stops this request.
        long requested = intent.getLongExtra(EXTRA + "TIMESTAMP", 0);
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        // Data goes to a sibling .part file: after a successful rename the delete in finally finds
        // nothing there, and on every other outcome it removes the partial data.
        File part = new File(file.getPath() + ".part");
        String outcome;
        String message = null;
        HttpURLConnection connection = null;
        try {
            if (isCancelled(uri, requested)) {
                outcome = "CANCELLED";
            } else {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
                if (accept != null)
                    connection.setRequestProperty("Accept", accept);
                int code = connection.getResponseCode();
                String type = connection.getContentType();
                // Keeps only the media type, trimmed and lowercased: "Text/HTML; charset=utf-8"
                // becomes "text/html", the form the UNACCEPTABLE_MIME_TYPES entries are compared
                // with.
                type = type == null ? "" : type.split(";")[0].trim().toLowerCase();
                ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                // Integer division picks out the status class: 200 and 206 pass, while 304 or 404
                // become an ERROR reply whose message holds the code.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + uri);
                } else if (refused != null && refused.contains(type)) {
                    throw new IOException("Refused type " + type + " for " + uri);
                }
                // copy returns DOWNLOADED or CANCELLED, and only a complete body is moved to
                // TO_PATH.
                outcome = copy(intent, connection, part, uri, requested);
                if ("DOWNLOADED".equals(outcome) && !part.renameTo(file))
                    throw new IOException("Unable to write " + file);
            }
        } catch (IOException e) {
            outcome = "ERROR";
            message = e.getMessage();
        } finally {
            if (connection != null)
                connection.disconnect();
            part.delete();
        }
        // The entry is dropped after every outcome, so the map doesn't grow, and a later request
        // for the uri runs unless it is cancelled again.
        cancels.remove(uri);
        Intent extras = new Intent();
        if (message != null)
            extras.putExtra(EXTRA + "ERROR_MESSAGE", message);
        // Exactly one outcome reply goes out per handled request, after any DOWNLOADING and
        // PROGRESS replies.
        reply(intent, outcome, extras);
    }

    private String copy(Intent intent, HttpURLConnection connection, File part, String uri,
                        long requested) throws IOException {
        // getContentLength gives -1 when the server sends no length, and that value goes out
        // unchanged as TOTAL_BYTES.
        long total = connection.getContentLength();
        long done = 0;
        // DOWNLOADING is sent only after the response has passed the status and type checks.
        reply(intent, "DOWNLOADING", null);
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[64 * 1024];
            // read returns -1 at the end of the stream; because cancel is checked before each
            // write, a cancel takes effect within one read of at most 64 KiB.
            for (int n; (n = in.read(buffer)) >= 0; ) {
                if (isCancelled(uri, requested))
                    return "CANCELLED";
                out.write(buffer, 0, n);
                done += n;
                Intent progress = new Intent();
                progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                // One PROGRESS broadcast per read, so a 200 KiB body read in chunks of at most 64
                // KiB gives at least four, the last with PROGRESS_BYTES 204800.
                reply(intent, "PROGRESS", progress);
            }
        } finally {
            // Both streams are closed on every exit, including the early CANCELLED return, so the
            // .part file is released before the caller deletes it.
            out.close();
            in.close();
        }
        return "DOWNLOADED";
    }
}
