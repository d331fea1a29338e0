/*
 * Closes the category dialog without saving anything. Check marks stay only in each entry's cached
 * flag, and refreshItems resets that flag the next time the dialog's adapter is built.
 */
package app.listeners;

import android.content.DialogInterface;

/** Click listener to discard possible changes
 */
public final class CategoryCancelListener implements DialogInterface.OnClickListener {
    public final CategoryDialogFragment fragment;
    public CategoryCancelListener(CategoryDialogFragment categoryDialogFragment) {
        fragment = categoryDialogFragment;
    }

    @Override public final void onClick(DialogInterface dialog, int id) {
        fragment.dismiss();
    }
}
