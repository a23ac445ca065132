/*
 * Checks the player screens end to end, with Robolectric standing in for Android. Each test
 * launches this run's screen class with the app's launcher intent. A Host runs the services the
 * screen starts, and the shadow media classes stand in for playback and metadata. setUp clears the
 * playlist AudioService holds. launchHolding puts a playlist there before the launch, and
 * keepHeldPlaylist drops the pending start so that playlist stays on screen. Taps are checked
 * through messageView and mediaPlayer, and long presses through the dialogs they open. Host.until
 * polls until the asynchronous work shows.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Each test runs for the three player screens, started by their launcher intent. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioplayerScreenTest {
    /**
     * The "{0}" pattern labels each run with its screen class, so a failure names the screen that
     * broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {Audioplayer_1588980662_d445e12bff.class}, {Audioplayer_1588982266_8630e0becd.class},
                {Audioplayer_1603153051_77eafbdaa0.class}});
    }

    /**
     * launch builds an activity of this class, so every test runs once for each listed class.
     */
    private final Class<? extends AudioplayerScreen> screenClass;
    private Host host;
    /**
     * Set by launch; list, title and longPress always work on the screen launched last.
     */
    private AudioplayerScreen screen;
    /**
     * An empty file that exists, used as a track path that the media player and metadata shadows
     * are told about.
     */
    private File local;

    public AudioplayerScreenTest(Class<? extends AudioplayerScreen> screenClass) {
        this.screenClass = screenClass;
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        local = new File(host.app.getFilesDir(), "local.mp3");
        // createNewFile returns false if the file is already there, so setup fails unless each
        // test starts from a new file.
        assertTrue(local.createNewFile());
        // AudioService keeps its playlist in a static that outlives a test; null clears whatever
        // an earlier test left.
        AudioService.onPlaylistLoaded(null);
    }

    /** Starts the screen the way the launcher does. */
    private AudioplayerScreen launch() {
        // Takes the launcher intent for the app's package and points it at this run's class, so
        // the screen gets the launcher's action and categories.
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
                .setClassName(host.app, screenClass.getName());
        // setup takes the activity through create, start, resume and visible, so track_list is
        // laid out and has view holders when title reads them.
        screen = Robolectric.buildActivity(screenClass, launcher).setup().get();
        return screen;
    }

    /** Starts the screen showing the playlist AudioService holds, with these tracks. */
    private AudioplayerScreen launchHolding(AudioItem... tracks) {
        Playlist held = new Playlist("held", "Held");
        held.tracks.addAll(Arrays.asList(tracks));
        // Handed over before the launch, this playlist is the one the screen shows first.
        AudioService.onPlaylistLoaded(held);
        return launch();
    }

    /** Leaves the manager's LOAD unstarted, so the screen keeps showing the held playlist. */
    private void keepHeldPlaylist() {
        // Each getNextStartedService call removes one started intent, so the loop empties the
        // queue without passing anything to Host.start. It must run after launch and before any
        // Host.until, because until settles and would run the queued LOAD.
        while (shadowOf(host.app).getNextStartedService() != null) {
        }
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.track_list);
    }

    private String title(int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so title works only
        // on rows that are on screen.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView
                .findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void opensWithTheAppPlaylistAndLoadsItOnTheNextStart() {
        launch();
        String[] titles = host.app.getResources().getStringArray(R.array.track_titles);
        // With nothing held, the list fills only once the app playlist has been expanded from the
        // shipped arrays, which until waits for.
        host.until(() -> list().getAdapter().getItemCount() == titles.length, "no expanded playlist");
        assertTrue(list().getLayoutManager() instanceof ColumnGridLayoutManager);
        assertEquals(titles[0], title(0));
        // The expanded playlist is saved under the screen's playlistFile name, which is what the
        // next launch loads.
        assertTrue(host.app.getFileStreamPath(screen.playlistFile()).exists());

        // keepHeldPlaylist is not called here, so the held track shows first and then until runs
        // the LOAD that replaces it with the saved playlist.
        launchHolding(new AudioItem(local.getPath(), "Held track", "", "audio/mpeg"));
        assertEquals("Held track", title(0));
        host.until(() -> list().getAdapter().getItemCount() == titles.length, "no loaded playlist");
        assertEquals(titles[2], title(2));
    }

    @Test
    public void tapPlaysTheTrackUntilALongPressStopsIt() {
        // Registers the local path with a duration of 1000 ms and no preparation delay, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        launchHolding(new AudioItem(local.getPath(), "Local", "", "audio/mpeg"));
        keepHeldPlaylist();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // mediaPlayer stays null until the tap's asynchronous preparation has run, so the test
        // polls rather than asserting at once.
        host.until(() -> screen.mediaPlayer != null && screen.mediaPlayer.isPlaying(), "not playing");
        assertEquals(host.app.getString(R.string.now_playing, "Local"), screen.messageView.getText().toString());

        // A long press on the playing track releases the player and clears the message; longPress
        // also waits for dialog 3 to go.
        longPress(0);
        assertTrue(screen.mediaPlayer == null);
        assertEquals("", screen.messageView.getText().toString());
    }

    @Test
    public void trackWithoutSourceOrOfflineShowsTheResolverMessage() {
        // The first track has an empty path and the second a remote URL, so the two taps reach two
        // different messages.
        launchHolding(new AudioItem("", "Silent", "", "audio/mpeg"),
                new AudioItem("https://example.com/far.mp3", "Far", "", "audio/mpeg"));
        keepHeldPlaylist();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        String noSource = host.app.getString(R.string.no_source, "Silent");
        host.until(() -> noSource.equals(screen.messageView.getText().toString()), "no -1 message");
        assertEquals(noSource, screen.message());

        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the remote track cannot be reached: the screen shows
        // source_unreachable and creates no player.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        String unreachable = host.app.getString(R.string.source_unreachable, "Far");
        host.until(() -> unreachable.equals(screen.messageView.getText().toString()), "no -3 message");
        assertTrue(screen.mediaPlayer == null);
    }

    /** Long-presses a track; returns the dialog shown last, once dialog 3 is gone. */
    private AlertDialog longPress(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must already be showing right after the long press, before any
        // settling.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(progress == shadowOf(screen).getDialogById(3));
        // Once dialog 3 is removed, the dialog shown latest is the info dialog, or still the
        // progress dialog if none followed. The cast below holds in both cases, since
        // ProgressDialog extends AlertDialog.
        host.until(() -> shadowOf(screen).getDialogById(3) == null, "dialog 3 was not removed");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(Dialog dialog) {
        // Shadow.extract yields the ShadowAlertDialog, whose getMessage returns the text set on
        // the dialog.
        ShadowAlertDialog shadow = Shadow.extract(dialog);
        return shadow.getMessage().toString();
    }

    @Test
    public void longPressShowsTheTrackInfoOrWhyThereIsNone() {
        // Artist and album for the local path, which its info dialog is expected to show.
        ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        File broken = new File(host.app.getFilesDir(), "broken.mp3");
        broken.getParentFile().mkdirs();
        // broken.mp3 is made a directory, and the metadata shadow is set to throw
        // IllegalArgumentException for it, so reading its info fails.
        assertTrue(broken.mkdir());
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        launchHolding(new AudioItem(local.getPath(), "Local", "About it", "audio/mpeg"),
                new AudioItem("", "Silent", "Nothing", "audio/mpeg"),
                new AudioItem(broken.getPath(), "Broken", "", "audio/mpeg"));
        keepHeldPlaylist();

        AlertDialog info = longPress(0);
        assertEquals("Local", shadowOf(info).getTitle().toString());
        // The message doubles as the failure text, so a failing run shows what the dialog said.
        assertTrue(message(info), message(info).contains("Singer") && message(info).contains("Album"));

        // Silent has an empty path, yet a dialog still opens with its title and without the artist
        // registered for the local file.
        info = longPress(1);
        assertEquals("Silent", shadowOf(info).getTitle().toString());
        assertFalse(message(info).contains("Singer"));

        // For the broken file no AlertDialog follows the progress dialog; the latest stays the
        // ProgressDialog and a toast gives the reason.
        assertTrue(longPress(2) instanceof ProgressDialog);
        assertEquals(host.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
