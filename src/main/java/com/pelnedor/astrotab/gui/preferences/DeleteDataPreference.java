/*
 * Marks the sync settings entry whose dialog is SyncDeleteFragment. The sync fragment recognizes
 * this type and passes the entry's key to that dialog as its "key" argument.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * It adds no behavior of its own beyond what DialogPreference already has.
 */
public class DeleteDataPreference extends DialogPreference {
    public DeleteDataPreference(Context context) {
        super(context);
    }
    public DeleteDataPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DeleteDataPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public DeleteDataPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
