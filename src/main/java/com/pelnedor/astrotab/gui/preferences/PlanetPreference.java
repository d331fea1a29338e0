/*
 * Marks planet list entries in the mode planet fragments, which open PlanetListFragment2 with the
 * entry's key when the entry is clicked.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Adds nothing to DialogPreference; the type alone decides which dialog opens.
 */
public class PlanetPreference extends DialogPreference {
    public PlanetPreference(Context context) {
        super(context);
    }
    public PlanetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PlanetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public PlanetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
