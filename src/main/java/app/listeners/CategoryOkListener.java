/*
 * Handles the OK button of two dialogs, chosen by mode: 0 expects a CategoryDialogFragment and
 * applies its check marks, and any other value expects a HelpDialogFragment and just closes it. In
 * mode 0 the target category is fixed first. Then each name entry's category list is changed
 * according to its cached flag, the category column of all entries is written to the database, and
 * the parent name list is reloaded before the dialog closes.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.data.NameEntry;
import app.data.NameList;
import app.names.NamesDbManager;
import ui.HelpDialogFragment;

/** Click listener to add/update the category for the name entries, or to dismiss a {@link HelpDialogFragment}
 */
public final class CategoryOkListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DialogFragment dialog;
    public CategoryOkListener(DialogFragment dialogFragment, int mode) {
        this.mode = mode;
        dialog = dialogFragment;
    }

    @Override public final void onClick(DialogInterface dialog, int id) {
        switch (mode) {
            case 0:
                CategoryDialogFragment categoryDialogFragment = (CategoryDialogFragment)this.dialog;
                // Only the add dialog takes the category from the text field; type 2 keeps the one
                // picked in the spinner.
                if (categoryDialogFragment.dialogType == 1) {
                    String categoryName = categoryDialogFragment.categoryNameEdit.getText().toString();
                    categoryDialogFragment.selectedCategory = categoryName;
                }

                NameList nameList = categoryDialogFragment.categories;

                String categoryName2;
                for (NameEntry name : nameList) {
                    // Checked entries gain the category and unchecked entries lose it. An entry
                    // that already has the category keeps a single copy, since ArrayList.add does
                    // not check for duplicates.
                    if (name.cached) {
                        categoryName2 = categoryDialogFragment.selectedCategory;
                        // An entry with no list yet gets one before the add.
                        if (name.categories == null) {
                            name.categories = new ArrayList<>();
                        }
                        if (!name.categories.contains(categoryName2)) name.categories.add(categoryName2);
                    } else {
                        categoryName2 = categoryDialogFragment.selectedCategory;
                        if (name.categories != null && !name.categories.isEmpty()) {
                            // remove drops only the first equal string.
                            name.categories.remove(categoryName2);
                        }
                    }
                }

                NamesDbManager sync = new NamesDbManager(categoryDialogFragment.getActivity());
                // All entries are written, not just the changed ones. The parent fragment must be
                // a NameListFragment for the reload cast that follows.
                sync.updateColumns(categoryDialogFragment.categories, "category");
                ((NameListFragment) categoryDialogFragment.getParentFragment()).reload();
                categoryDialogFragment.dismiss();
                break;

            default:
                DialogFragment helpDialogFragment = (HelpDialogFragment)this.dialog;
                helpDialogFragment.dismiss();
        }
    }
}
