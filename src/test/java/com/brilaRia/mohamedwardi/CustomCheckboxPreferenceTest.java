/*
 * Checks that CustomCheckboxPreference lets a long title wrap. It inflates the preference's own
 * layout and widget layout by hand, binds them through a test view holder the way a preference
 * list would, and then reads the title's maxLines.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {
    @Test
    public void titleWrapsOntoSeveralLines() {
        // The preference layouts resolve theme attributes, which this overlay supplies.
        Context context = new android.view.ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.PreferenceThemeOverlay);
        CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
        preference.setTitle("A long title that needs more than one line to be read in full");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(preference.getLayoutResource(), null);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        // The widget layout goes inside widget_frame, where a preference list would put it, so
        // binding finds the checkbox.
        inflater.inflate(preference.getWidgetLayoutResource(), widgetFrame);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(view));

        TextView title = view.findViewById(android.R.id.title);
        // Any count above one passes; the test fixes no exact limit.
        assertTrue(title.getMaxLines() > 1);
    }
}
