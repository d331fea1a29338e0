/*
 * Location entry of the general settings screen. That screen opens LocationPreferenceFragment with
 * this entry's key instead of a library dialog.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.pelnedor.astrotab.R;

public class SetLocationPreference extends DialogPreference {
    public SetLocationPreference(Context context) {
        super(context);
    }
    public SetLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SetLocationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SetLocationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns location_picker_dialog regardless of any dialogLayout attribute or
     * setDialogLayoutResource call, so every instance shares this layout.
     */
    @Override
    public final int getDialogLayoutResource() {
        return R.layout.location_picker_dialog;
    }
}
