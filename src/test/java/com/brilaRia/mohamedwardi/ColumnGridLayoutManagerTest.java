package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    private FrameLayout root;

    /** A 2000 px wide list with an initial count of 2, attached before its first layout. */
    private ColumnGridLayoutManager attach() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        root.addView(list, new FrameLayout.LayoutParams(2000, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        controller.start().resume().visible();
        return manager;
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-large-land-mdpi")
    public void largeScreenRaisesCountOnceTheWidthIsKnown() {
        ColumnGridLayoutManager manager = attach();
        // Screen 1200, initial 2: columns of 1000, 666 and 500 against 600 give 3.
        assertEquals(3, manager.getSpanCount());

        // Attached again with its width already known, it computes at once.
        RecyclerView list = (RecyclerView) root.getChildAt(0);
        manager.setSpanCount(2);
        root.removeView(list);
        root.addView(list);
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-normal-land-mdpi")
    public void normalScreenKeepsCount() {
        assertEquals(2, attach().getSpanCount());
    }
}
