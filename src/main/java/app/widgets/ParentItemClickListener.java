/*
 * Grows a condition's parent list on each click, with no upper limit here. The new row is built
 * from the clicked list's context and row.secondary and added through row.scrollView.
 */
package app.widgets;

import app.preferences.ConditionRowView;
import app.preferences.ParentRowView;

import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

/**
 * The "add parent" row of a condition: adds one more parent row to the list it was clicked in and
 * scrolls to it.
 */
public final class ParentItemClickListener implements ExtendedScrollView.ItemClickListener {

    public final ConditionRowView row;

    public ParentItemClickListener(ConditionRowView row) {
        this.row = row;
    }

    @Override
    public void onItemClick(ExtendedScrollView parent) {
        parent.addViewWithFocus(row.scrollView, new ParentRowView(parent.getContext(), row.secondary));
    }
}
