/*
 * Forwards each list item click to its owner's onListItemClick with the view and position; the
 * parent and row id are dropped.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;

/** Simplified class to handle list item click events. */
public final class ListItemClickListener implements AdapterView.OnItemClickListener
{
    public final ListFragmentBase owner;

    public ListItemClickListener(ListFragmentBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        owner.onListItemClick(v, position);
    }
}
