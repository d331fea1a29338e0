/*
 * Keeps the category dialog's selected category in step with its spinner. Each selection looks up
 * the category name at the chosen index in the array the spinner was built from, then refreshes
 * the rows so the check marks match that category.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

/** Listening for change to categories spinner
 */
public final class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CategoryDialogFragment dialog;
    public final String[] names;
    public CategorySpinnerListener(CategoryDialogFragment categoryDialogFragment, String[] categories) {
        dialog = categoryDialogFragment;
        names = categories;
    }

    @Override public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        final CategoryDialogFragment categoryDialogFragment = dialog;
        String categoryName = names[index];
        categoryDialogFragment.selectedCategory = categoryName;
        CategoryDialogFragment.CategoryAdapter adapter = categoryDialogFragment.adapter;
        if (adapter != null) adapter.refreshItems(); // a preset selection can come before the adapter exists
    }

    /**
     * Nothing to do; the previous selection stays in use.
     */
    @Override public final void onNothingSelected(AdapterView<?> adapter) {

    }
}
