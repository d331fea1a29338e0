/*
 * Marks aspect entries in the mode settings screens. Each mode's aspect fragment checks for this
 * type and opens an OrbSettingsFragment built from the entry's key.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The constructors only forward to DialogPreference, one for each inflation path.
 */
public class AspectPreference extends DialogPreference {
    public AspectPreference(Context context) {
        super(context);
    }
    public AspectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AspectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public AspectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
