/*
 * Handles the primary check box of one name row, whose adapter and entry are fixed at
 * construction. Only a value differing from entry.natal is acted on, so setChecked calls that
 * restore the stored value stop at once. Accepted changes store natal, run syncSelection, redraw
 * and save the "primary_selected" column.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelnedor.astrotab.R;

import app.data.NameEntry;
import app.names.NamesDbManager;

public final class PrimaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NameListFragment.NameListAdapter adapter;
    public final NameEntry row;

    public PrimaryCheckListener(NameListFragment.NameListAdapter nameListAdapter, NameEntry nameEntry) {
        adapter = nameListAdapter;
        row = nameEntry;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBoxView, boolean isChecked) {
        NameEntry entry = row;

        if (entry.natal != isChecked) {
            // the last primary name cannot be unchecked while secondary names are selected
            if (!isChecked && adapter.fragment.names.countSelected(false) <= 1
                    && adapter.fragment.names.countSelected(true) > 0) {
                // Example: with one primary and two secondary names selected, unchecking the
                // primary gives counts 1 and 2, so the box is checked again and that nested call
                // ends at the natal test.
                Toast.makeText(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.error_select_primary), Toast.LENGTH_LONG).show();
                checkBoxView.setChecked(true); return;
            }
            else if(adapter.suppressChecks)
                { checkBoxView.setChecked(!isChecked); return; }
            else if(!adapter.fragment.composite)
                adapter.fragment.names.clearSelection(false);
            // clearSelection has already run, so storing the value afterwards keeps this row's new
            // check.
            row.natal = isChecked;
            adapter.fragment.syncSelection(false, row);
            adapter.notifyDataSetChanged();
            NamesDbManager db = new NamesDbManager(adapter.fragment.getActivity());
            db.updateColumns(adapter.fragment.names, "primary_selected");
        }
    }
}
