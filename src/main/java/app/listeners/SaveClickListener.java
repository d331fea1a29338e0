/*
 * Handles a tap in one of two ways, chosen by mode: 0 saves the entry edited in a name edit
 * dialog, and any other value shows the color dialog of a PlanetDetailSection. Saving builds a
 * NameEntry from the dialog's fields, merges it into the repository's in-memory list, and writes
 * it to the names table by update or insert. It then starts a background sync of that one entry
 * and refreshes the parent name list's selections and grouping before closing the dialog. A failed
 * write leaves the dialog open with a toast.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.pelnedor.astrotab.R;

import app.data.NameEntry;
import app.data.NameList;
import app.detail.PlanetDetailSection;
import app.filter.ChartRepository;
import app.names.NameSyncThread;
import app.names.NamesDbManager;

/**
 * A callback listener to save the name of {@link NameEditFragment}, it dismisses the
 * fragment if the name was saved, or shows the color dialog of a {@link PlanetDetailSection}.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public SaveClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (mode) {
            // name edit
            case 0:
                NameEditFragment fragment = (NameEditFragment)target;
                String name = fragment.nameEntry.getText().toString();
                // An empty name is refused and the dialog stays open.
                if (name.isEmpty()) {
                    Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.noName), Toast.LENGTH_SHORT).show();
                } else {
                    ChartRepository repository = ChartRepository.getInstance(fragment.getContext());

                    // female is the inverse of the male flag, and the coordinates are narrowed
                    // from double to float.
                    NameEntry newEntry = new NameEntry(
                            name,
                            !fragment.male,
                            fragment.birthDate,
                            fragment.timeZoneOffset,
                            (float)fragment.latitude,
                            (float)fragment.longitude,
                            fragment.city,
                            fragment.province,
                            fragment.country
                    );
                    newEntry.shared = fragment.shared;
                    repository.database.mergeEntry(newEntry);

                    // update the stored row of this name, or insert a new one if none was updated
                    NamesDbManager manager = new NamesDbManager(repository.context);
                    SQLiteDatabase db = manager.new DbHelper().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    NamesDbManager.fillValues(newEntry, values, null);
                    // update returns the number of matching rows, so 0 means no row has this name
                    // yet.
                    long updated = db.update("names", values, "name = ?", new String[]{newEntry.getName()});
                    db.close();
                    boolean written;
                    if (updated > 0L) {
                        NameList syncList = new NameList();
                        syncList.add(newEntry);
                        // The sync runs on its own thread with a list holding only this entry.
                        new NameSyncThread(manager, syncList).start();
                        written = true;
                    } else {
                        SQLiteDatabase insertDb = manager.new DbHelper().getWritableDatabase();
                        ContentValues insertValues = new ContentValues();
                        NamesDbManager.fillValues(newEntry, insertValues, null);
                        // insert returns the new row id, or -1 on error; the nullable argument
                        // only matters when the values are empty.
                        long inserted = insertDb.insert("names", "nullable", insertValues);
                        insertDb.close();
                        if (inserted <= 0L) {
                            written = false;
                        } else {
                            NameList syncList = new NameList();
                            syncList.add(newEntry);
                            new NameSyncThread(manager, syncList).start();
                            written = true;
                        }
                    }

                    if (written) {
                        // The parent must be a NameListFragment for this cast.
                        NameListFragment nameListFragment = (NameListFragment)fragment.getParentFragment();
                        // a single entry gets selected right away
                        if (nameListFragment.names.size() == 1) {
                            nameListFragment.names.get(0).natal = true;
                            Toast.makeText(nameListFragment.getActivity(), nameListFragment.getString(R.string.info_entry_selected), Toast.LENGTH_LONG).show();
                        }
                        // If the saved name is currently selected as natal, transit or both,
                        // syncSelection is called once per role, with false for natal and true for
                        // transit.
                        NameEntry entry = nameListFragment.names.findByName(name);
                        if (entry != null) {
                            if (entry.natal) {
                                nameListFragment.syncSelection(false, entry);
                            }
                            if (entry.transit) {
                                nameListFragment.syncSelection(true, entry);
                            }
                        }
                        NameListFragment.NameListAdapter adapter = nameListFragment.adapter;
                        // The adapter is regrouped so the list shows the saved entry.
                        adapter.regroup();
                        fragment.dismiss();
                    } else {
                        Toast.makeText(fragment.getContext(), "unable to write file", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Any other mode expects a PlanetDetailSection target and shows its color dialog.
            default:
                ((PlanetDetailSection)target).colorDialog.show();
        }
    }
}
