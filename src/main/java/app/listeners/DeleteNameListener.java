/*
 * Deletes the named entry when the dialog's button is pressed. The entry is found by name in the
 * repository's list and deleted from the database, and only if that succeeds is the first entry
 * with the same name removed from the in-memory list. The name list adapter is regrouped in every
 * case, so the screen matches the list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import java.util.Iterator;

import app.data.NameEntry;
import app.data.NameList;
import app.filter.ChartRepository;
import app.names.NamesDbManager;

/** Click listener to delete a {@link NameEntry} from the database
 */
public final class DeleteNameListener implements DialogInterface.OnClickListener {
    public final NameListFragment fragment;
    public final String name;

    public DeleteNameListener(NameListFragment nameListFragment, String name) {
        fragment = nameListFragment;
        this.name = name;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        NameListFragment nameListFragment = fragment;
        String nameToDelete = name;
        ChartRepository chartRepository = nameListFragment.database;
        NameEntry wouldDelete = chartRepository.database.findByName(nameToDelete);
        NamesDbManager manager = new NamesDbManager(chartRepository.context);
        if (manager.deleteName(wouldDelete)) {
            NameList list = chartRepository.database;
			Iterator<NameEntry> iterator = list.iterator();

            NameEntry entry;
            // hasNext is checked before each next, so an empty list, or a name with no match, ends
            // in the warning without an exception.
            do {
				if (!iterator.hasNext()) {
					Log.w("NameList", "oupss!! " + nameToDelete + " not exist in the list, false is returned!!");

					NameListFragment.NameListAdapter adapter = nameListFragment.adapter;
					adapter.regroup();
					return;
				}

				entry = iterator.next();
			}
            while (!entry.getName().equals(nameToDelete));

            list.remove(entry);
        }

        NameListFragment.NameListAdapter adapter = nameListFragment.adapter;
        adapter.regroup();
    }
}
