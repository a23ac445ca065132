/*
 * Checks how the track list's grid manager picks its column count from the screen. The list is
 * taken from whatever activity the app's launcher intent names, which setup measures and lays out,
 * and the count is read as the GridLayoutManager's span count. Configuration qualifiers set the
 * screen's width, height, size class, orientation and density for each test.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    /** The track list of the player screen the launcher starts, laid out across the whole screen. */
    private RecyclerView launchTrackList() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent's component names the screen class, so the test follows whichever
        // activity the launcher starts.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (RecyclerView) Robolectric.buildActivity(screen, launcher).setup().get()
                .findViewById(R.id.track_list);
    }

    private static int columns(RecyclerView list) {
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    @Config(qualifiers = "w2000dp-h1200dp-large-land-mdpi")
    public void largeScreenInLandscapeRaisesCountOnceTheWidthIsKnown() throws Exception {
        RecyclerView list = launchTrackList();
        // Across the screen 1200, initial 2: columns of 1000, 666 and 500 against 600 give 3.
        assertEquals(2000, list.getWidth());
        assertEquals(3, columns(list));

        // Attached again, it counts from the initial 2 again, not from the 3 it computed.
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        parent.addView(list);
        assertEquals(3, columns(list));

        // Attached again with its width already known, it computes at once.
        ((GridLayoutManager) list.getLayoutManager()).setSpanCount(2);
        parent.removeView(list);
        parent.addView(list);
        assertEquals(3, columns(list));
    }

    @Test
    @Config(qualifiers = "w1200dp-h2000dp-large-port-mdpi")
    public void portraitOrNormalScreenKeepsCount() throws Exception {
        // A large screen held in portrait, 1200 dp wide, keeps the initial 2.
        assertEquals(2, columns(launchTrackList()));
        // Only the size class differs from the landscape test above, normal instead of large, and
        // the count still stays 2.
        RuntimeEnvironment.setQualifiers("w2000dp-h1200dp-normal-land-mdpi");
        assertEquals(2, columns(launchTrackList()));
    }
}
