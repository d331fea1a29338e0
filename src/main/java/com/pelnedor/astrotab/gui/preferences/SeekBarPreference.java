/*
 * Gives slider entries a fixed dialog layout. The mode planet fragments open these entries in
 * SliderPreferenceFragment.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.pelnedor.astrotab.R;

public class SeekBarPreference extends DialogPreference {
    public SeekBarPreference(Context context) {
        super(context);
    }
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always returns seekbar_preference_dialog, so a dialogLayout set in the preference XML has no
     * effect for this type.
     */
    @Override
    public final int getDialogLayoutResource() {
        return R.layout.seekbar_preference_dialog;
    }
}
