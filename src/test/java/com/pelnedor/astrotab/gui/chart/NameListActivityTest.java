/*
 * Drives NameListFragment and NameListActivity through the NameListHost helpers. The first test
 * exports two names and deletes one through its context menu. It then imports and expects the
 * deleted name back beside the one that stayed, reading the stored rows as category and latitude.
 * The second test saves a search snapshot whose range holds only Bob and opens the activity in
 * search mode at that entry. The list must then be read-only, show only the found names, and
 * return a tapped name as the activity's result.
 */
package com.pelnedor.astrotab.gui.chart;

import static app.listeners.NameListHost.idle;
import static app.listeners.NameListHost.person;
import static app.listeners.NameListHost.popup;
import static app.listeners.NameListHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelnedor.astrotab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.data.NameEntry;
import app.data.NameList;
import app.filter.SearchHistory;
import app.filter.SearchSnapshot;
import app.listeners.NameListFragment;
import app.listeners.NameListHost;

/** The name list's import and export, and the names a saved search found, shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class NameListActivityTest {

    /** Runs the activity the popup item started. */
    static void runPopup(NameListFragment list, int item, String action) {
        // Opens the popup entry named by the string resource; the entry must start an activity
        // rather than act in place.
        popup(list, item);
        Intent started = shadowOf(list.requireActivity()).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // The started activity does its work during setup and finishes itself, so nothing is left
        // open.
        assertTrue(Robolectric.buildActivity(NameListActivity.class, started).setup().get().isFinishing());
        // Runs the work the finished activity posted, so the caller sees its effect.
        idle();
    }

    @Test
    public void exportThenImportBringsTheNamesBack() {
        // Anna gets a category and a non-zero latitude, so the export must carry both; Bob has
        // neither.
        NameEntry anna = person("Anna", true, 1980, 45.5, 4.4);
        anna.addCategories("Family");
        NameListFragment list = NameListHost.start(anna, person("Bob", false, 1975, 0, 0));
        runPopup(list, R.string.menu_export_names, "astrotab.action.EXPORT");

        // Context item 1 on Bob's row, confirmed with the positive button, removes him from
        // storage, as the row check shows.
        NameListHost.contextItem(NameListHost.row(list, "", "Bob"), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only Anna is left, so Bob can only come back from the exported names.
        assertEquals(Arrays.asList("Anna|Family|45.5"), rows("category, latitude"));

        // the list reloads when the import is done
        runPopup(list, R.string.menu_import_names, "astrotab.action.IMPORT");
        // Columns are joined with '|': Bob's empty category leaves nothing between the bars, and
        // his latitude 0 reads as 0.
        assertEquals(Arrays.asList("Anna|Family|45.5", "Bob||0"), rows("category, latitude"));
        // Group 1 holding Bob after the import shows that the adapter was refilled, not only the
        // storage.
        assertEquals("Bob", list.adapter.getGroup(1).names.joinNames());
    }

    @Test
    public void theNamesASearchFoundAreShownReadOnly() {
        NameListHost.start(person("Anna", true, 1980, 0, 0), person("Bob", false, 1975, 0, 0));
        SearchSnapshot found = new SearchSnapshot(0, new ArrayList<>());
        NameList range = new NameList();
        range.add(person("Bob", false, 1975, 0, 0));
        found.setRange(range);
        // The history is saved under "Natal", and the intent below points at its entry 0, the
        // snapshot whose range holds only Bob.
        SearchHistory history = new SearchHistory();
        history.add(found);
        history.save(RuntimeEnvironment.getApplication(), "Natal");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameListActivity.class).setAction("astrotab.action.SEARCH")
                .putExtra("SearchItemPosition", 0).putExtra("requestMode", 1);
        NameListActivity activity = Robolectric.buildActivity(NameListActivity.class, intent).setup().get();
        idle();
        NameListFragment list = activity.fragment;
        // With the popup button and the selection controls gone, the list can't be edited or
        // exported from this mode.
        assertEquals(View.GONE, list.getView().findViewById(R.id.popupButton).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.selection_group).getVisibility());
        ExpandableListView view = NameListHost.layout(list);
        // No header rows are added in this mode.
        assertEquals(0, view.getHeaderViewsCount());
        View bob = NameListHost.row(list, "", "Bob");
        assertEquals(View.GONE, bob.findViewById(R.id.row_primary).getVisibility());
        // Anna is stored but not in the snapshot's range, so she gets no row.
        assertNull(NameListHost.row(list, "", "Anna"));

        // a tap on a name hands it back to the search
        view.performItemClick(bob, view.getPositionForView(bob), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen name comes back as the action of the result intent.
        assertEquals("Bob", shadowOf(activity).getResultIntent().getAction());
    }
}
