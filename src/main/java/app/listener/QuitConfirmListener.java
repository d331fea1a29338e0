/*
 * Ends the app from the quit dialog. The service named by activity.serviceIntent is stopped first,
 * then the activity finishes; the dialog and button index are ignored.
 */
package app.listener;

import android.content.DialogInterface;

import com.pelnedor.astrotab.gui.MainActivity;

/**
 * OK of the quit dialog: stops the compute service the main screen started and closes the screen.
 */
public final class QuitConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public QuitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.stopService(activity.serviceIntent);
        activity.finish();
    }
}
