/*
 * Provides a checkbox preference whose title may wrap onto several lines instead of being held to
 * one; each constructor only forwards to CheckBoxPreference.
 */
package com.brilaRia.mohamedwardi;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {
    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    final public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
            // Runs after super so it overrides whatever the default binding set; rows whose layout
            // has no view with the platform title id are left unchanged.
            TextView title = (TextView) holder.findViewById(android.R.id.title);
            if (title != null) {
                title.setSingleLine(false);
            }
    }
}
