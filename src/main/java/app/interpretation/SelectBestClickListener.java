/*
 * Confirms the best-text suggestion by passing its id to the parent InterpretationFragment's
 * selectText, which rates, caches and uploads it, then closes the dialog.
 */
package app.interpretation;

import android.content.DialogInterface;

public final class SelectBestClickListener implements DialogInterface.OnClickListener {
    public final InterpretationHelpDialog fragment;
    public final int textId;

    public SelectBestClickListener(InterpretationHelpDialog fragment, int textId) {
        this.fragment = fragment;
        this.textId = textId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InterpretationFragment) fragment.getParentFragment()).selectText(textId);
        dialog.dismiss();
    }
}
