/*
 * Handles the negative button of the sync-delete dialog. It never calls the fragment's onClick, so
 * onDialogClosed gets a false result and clears nothing.
 */
package app.preferences;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final SyncDeleteFragment fragment;

    public final void onClick(DialogInterface dialog, int which) {
        // The negative button dismisses the owning fragment's dialog.
        this.fragment.dismiss();
    }

    public DismissClickListener(SyncDeleteFragment syncDeleteFragment) {
        this.fragment = syncDeleteFragment;
    }
}
