/*
 * Handles a button tap in one of three ways, chosen by the mode given at construction. The stored
 * target is cast to the type that mode expects: 0 closes a name edit dialog, 1 runs a search from
 * a search edit screen, and any other value passes an ExtendedScrollView to the static item click
 * listener of that class.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

import app.ui.criteria.SearchEditFragment;

/**
 * Click listener to dismiss {@link NameEditFragment},
 * to call {@link SearchEditFragment#startSearch(boolean)} with parameter true, or
 * to pass an {@link com.pelnedor.astrotab.gui.utils.ExtendedScrollView} to its item click listener
 */
public final class CancelClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public CancelClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        // A target that doesn't match its mode makes the cast throw ClassCastException.
        switch (mode) {
            // name edit
            case 0:
                NameEditFragment nameEditFragment = (NameEditFragment)target;
                nameEditFragment.dismiss();
                break;

            // search edit
            case 1:
                SearchEditFragment searchEditFragment = (SearchEditFragment)target;
                // The search needs more than two criteria rows: a count of 2 shows the
                // empty-search toast, and a count of 3 starts the search.
                if (searchEditFragment.criteriaView.getCount() <= 2) {
                    Toast.makeText(searchEditFragment.getContext(), R.string.search_edit_empty, Toast.LENGTH_LONG).show();
                } else {
                    searchEditFragment.startSearch(true);
                }
                break;

            default:
                ExtendedScrollView extendedScrollView = (ExtendedScrollView)target;
                // Nothing happens when no static listener is set.
                if (ExtendedScrollView.itemClickListener != null) {
                    ExtendedScrollView.itemClickListener.onItemClick(extendedScrollView);
                }
        }
    }
}
