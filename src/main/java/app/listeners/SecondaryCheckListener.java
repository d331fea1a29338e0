/*
 * Handles the secondary check box of one name row, fixed at construction. Only a value differing
 * from entry.transit is acted on, so restoring setChecked calls stop at once. Accepted changes
 * store transit, run syncSelection, redraw and save the "secondary_selected" column.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelnedor.astrotab.R;

import app.data.NameEntry;
import app.names.NamesDbManager;

public final class SecondaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NameListFragment.NameListAdapter adapter;
    public final NameEntry row;

    public SecondaryCheckListener(NameListFragment.NameListAdapter nameListAdapter, NameEntry nameEntry) {
        adapter = nameListAdapter;
        row = nameEntry;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBoxView, boolean isChecked) {
        NameEntry entry = row;

        if (entry.transit != isChecked) {
            // a secondary name needs at least one primary name selected
            if (isChecked && adapter.fragment.names.countSelected(false) == 0) {
                // Example: checking a secondary box while no primary is selected shows the error
                // and unchecks the box; the nested call sees transit already false and stops.
                Toast.makeText(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.error_select_secondary), Toast.LENGTH_LONG).show();
                checkBoxView.setChecked(false); return;
            }
            else if(adapter.suppressChecks)
                { checkBoxView.setChecked(!isChecked); return; }
            else if(!adapter.fragment.composite)
                adapter.fragment.names.clearSelection(true);
            // Stored after any clearSelection so this row keeps its new value.
            row.transit = isChecked;
            adapter.fragment.syncSelection(true, row);
            adapter.notifyDataSetChanged();
            NamesDbManager db = new NamesDbManager(adapter.fragment.getActivity());
            db.updateColumns(adapter.fragment.names, "secondary_selected");
        }
    }
}
