/*
 * Copies a category row's check box state into the cached flag of the entry at a fixed adapter
 * position, which the dialog's OK handler later reads to add or remove the category.
 */
package app.listeners;

import android.widget.CompoundButton;

/**
 * Stores the check state of a row in its name entry
 */
public final class CategoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CategoryDialogFragment.CategoryAdapter adapter;
    public final int position;
    public CategoryCheckListener(CategoryDialogFragment.CategoryAdapter categoryAdapter, int position) {
        adapter = categoryAdapter;
        this.position = position;
    }

    @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (adapter.getItem(position).cached != isChecked) {
            adapter.getItem(position).cached = isChecked;
        }
    }
}
