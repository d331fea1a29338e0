package app.preferences;

import android.content.DialogInterface;

public final class ClearDataClickListener implements DialogInterface.OnClickListener {

    public final SyncDeleteFragment fragment;

    public final void onClick(DialogInterface dialog, int which) {
        // The network deletion runs off the UI thread. The dialog does not wait for its result.
        new DeleteUserThread().start();
        // Records the positive button, so that closing the dialog also runs the local cleanup.
        this.fragment.onClick(dialog, which);
    }

    public ClearDataClickListener(SyncDeleteFragment syncDeleteFragment) {
        this.fragment = syncDeleteFragment;
    }
}
