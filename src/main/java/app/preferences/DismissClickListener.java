package app.preferences;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final SyncDeleteFragment access;

    public final void onClick(DialogInterface dialog, int which) {
        // The negative button dismisses the owning fragment's dialog.
        this.access.dismiss();
    }

    public DismissClickListener(SyncDeleteFragment syncDeleteFragment) {
        this.access = syncDeleteFragment;
    }
}
