/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package app.interpretation;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
