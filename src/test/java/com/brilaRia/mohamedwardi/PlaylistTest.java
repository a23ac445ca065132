/*
 * Checks the state rules of Playlist's store and builder under Robolectric, using the application
 * context for real file storage. A load leaves the store idle until getPlaylist reads it, a
 * cancelled store or builder does no work, and a missing file surfaces as FileNotFoundException.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Application context from Robolectric; save and load take it, and the test checks written
     * files through its getFileStreamPath, so a file saved in one step can be loaded in the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadLeavesTheStoreLoadedAndReadingFinishesIt() throws IOException {
        new Playlist.PlaylistStore(new Playlist("id", "Name")).save(context, "p.json");
        Playlist.PlaylistStore store = new Playlist.PlaylistStore();
        store.load(context, "p.json");
        // Loading alone must not move the store into any of the three tracked states; only reading
        // the playlist afterwards finishes it.
        assertFalse(store.isCancelled() || store.isFinished() || store.isRunning());
        assertEquals("Name", store.getPlaylist(context).name);
        assertTrue(store.isFinished());
    }

    @Test
    public void cancelledStoreAndBuilderStopAndStayCancelled() throws IOException {
        Playlist.PlaylistStore saver = new Playlist.PlaylistStore(new Playlist("id", "Name"));
        // The state field is set directly, so the store is cancelled before any work starts.
        saver.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        try {
            saver.save(context, "c.json");
            fail("a cancelled store saved");
        } catch (IOException expected) {
        }
        // A rejected save must not leave even a partial file behind.
        assertFalse(context.getFileStreamPath("c.json").exists());

        // Writes a real file so the cancelled load below can fail only because of its state, not a
        // missing file.
        new Playlist.PlaylistStore(new Playlist("id", "Name")).save(context, "c.json");
        Playlist.PlaylistStore loader = new Playlist.PlaylistStore();
        loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        loader.load(context, "c.json");
        assertTrue(loader.isCancelled());

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("id", "Name");
        builder.cancel();
        // On a cancelled builder addTracks must add nothing and build must return null.
        assertNull(builder.addTracks(new String[] {"f"}, new String[] {"t"}, new String[] {"d"}, new String[] {"a"}).build());
        assertTrue(builder.tracks.isEmpty() && builder.isCancelled());
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void missingFileIsNotFound() throws IOException {
        new Playlist.PlaylistStore().load(context, "missing.json");
    }
}
