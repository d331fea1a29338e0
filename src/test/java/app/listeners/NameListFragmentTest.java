/*
 * Tests the name list of the left menu and its editor through NameListHost. The tests add a person
 * with the date and time pickers, edit and delete that person from the context menu, refuse an
 * empty name, filter by name, and synchronise with an in-process ApiServer. Assertions read the
 * database through rows, which returns one "name|column|…" string per name, and the fragment's
 * adapter. The sync tests set the static AccountSyncManager.accountName and
 * ApiClient.authorization, and reset them in finally so that later tests start signed out.
 */
package app.listeners;

import static app.listeners.NameListHost.idle;
import static app.listeners.NameListHost.person;
import static app.listeners.NameListHost.row;
import static app.listeners.NameListHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnedor.astrotab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Collections;

import app.billing.AccountSyncManager;
import app.data.NameEntry;
import app.data.NameList;
import app.names.NamesDbManager;
import app.zodiac.api.ApiClient;
import server.ApiServer;
import org.json.JSONObject;

/** The name list of the left menu: add, edit and delete a person, and the editor's checks. */
@RunWith(RobolectricTestRunner.class)
public class NameListFragmentTest {

    @Test
    public void addEditAndDeleteAPerson() {
        NameListFragment list = NameListHost.start();
        NameEditFragment editor = NameListHost.openAdd(list);
        editor.nameEntry.setText("Anna");
        // Choosing woman stores gender 1. The later switch to man stores 0.
        editor.getView().findViewById(R.id.radio_woman).performClick();
        // birth date and time through the editor's pickers
        editor.dateText.performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a month counted from 0, so 2 is written as 03 in birth_date.
        date.updateDate(1985, 2, 21);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.timeText.performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.okButton.performClick();
        idle();
        assertEquals(Collections.singletonList("Anna|1|1985-03-21 14:45:00"), rows("gender, birth_date"));
        // After a successful OK the editor is either being removed or already detached.
        assertTrue(editor.isRemoving() || editor.getFragmentManager() == null);
        assertTrue(row(list, "", "Anna") != null);

        // modify: the editor comes back filled in; he is a man after all
        NameListHost.contextItem(row(list, "", "Anna"), 0);
        editor = (NameEditFragment) list.getChildFragmentManager().findFragmentByTag("editName");
        assertEquals("Anna", editor.nameEntry.getText().toString());
        editor.getView().findViewById(R.id.radio_man).performClick();
        editor.okButton.performClick();
        idle();
        assertEquals(Collections.singletonList("Anna|0|1985-03-21 14:45:00"), rows("gender, birth_date"));

        // delete, after the confirmation
        NameListHost.contextItem(row(list, "", "Anna"), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.emptyList(), rows("gender"));
        // An empty list has no groups at all, not even an empty untagged group.
        assertEquals(0, list.adapter.getGroupCount());
    }

    @Test
    public void anEmptyNameIsRefusedAndCancelKeepsTheList() {
        NameListFragment list = NameListHost.start(person("Bob", false, 1970, 48.85, 2.35));
        NameEditFragment editor = NameListHost.openAdd(list);
        // OK with no name writes nothing, shows the noName toast and keeps the editor open. Cancel
        // then closes the editor and leaves the stored name as it was.
        editor.okButton.performClick();
        idle();
        assertEquals(list.getString(R.string.noName), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isAdded());
        editor.cancelButton.performClick();
        idle();
        assertTrue(!editor.isAdded());
        assertEquals(Arrays.asList("Bob|0"), rows("gender"));
    }

    @Test
    public void theFilterBoxAndTheGroupCounts() {
        NameEntry anna = person("Anna", true, 1980, 0, 0);
        anna.addCategories("Family");
        NameEntry jean = person("Jean", false, 1950, 0, 0);
        jean.addCategories("Family");
        NameListFragment list = NameListHost.start(anna, jean, person("Bob", false, 1975, 0, 0));
        row(list, "Family", "Anna").findViewById(R.id.row_primary).performClick();
        idle();
        // A group's header counts its ticked primary names: one of its two names was clicked, so
        // the count is 1.
        TextView primaries = NameListHost.row(list, "Family", null).findViewById(R.id.row_nb_primary);
        assertEquals("1", primaries.getText().toString());
        ((EditText) list.getView().findViewById(R.id.restrictName)).setText("AN");
        assertEquals(1, list.adapter.getGroupCount());
        assertEquals("Family=Anna, Jean", list.adapter.getGroup(0).title + "=" + list.adapter.getGroup(0).names.joinNames());
    }

    @Test
    public void pullToRefreshSyncsTheNamesOfTheAccount() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            // signed in as me@example.com, who keeps Zoe on the server
            server.users.put("me@example.com", "2020-01-01 00:00:00");
            server.tokens.put("token", "me@example.com");
            server.names.computeIfAbsent("me@example.com", k -> new LinkedHashMap<>()).put("Zoe", person("Zoe", true, 1990, 10, 20).toJson());
            AccountSyncManager.accountName = "me@example.com";
            ApiClient.authorization = "token";
            NameListFragment list = NameListHost.start(person("Bob", false, 1975, 0, 0));
            // onRefresh starts the sync. The wait ends once the names were posted and the list
            // holds the local name and the one pulled from the server.
            list.onRefresh();
            NameListHost.await(() -> server.calls.contains("POST /api/names") && list.names.size() == 2);
            // Both names are flagged synchronized locally, and the server holds both: the local
            // one was pushed up and the server one pulled down.
            assertEquals(Arrays.asList("Bob|1", "Zoe|1"), rows("synchronized"));
            assertTrue(row(list, "", "Zoe") != null);
            assertEquals(new HashSet<>(Arrays.asList("Bob", "Zoe")), server.names.get("me@example.com").keySet());
        } finally {
            server.stop();
            AccountSyncManager.accountName = "";
            ApiClient.authorization = null;
        }
    }

    @Test
    public void aBrokenServerListDeletesNoName() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            // Bob, synchronized before, is still on the server; the name after Zoe cannot be read
            server.users.put("me@example.com", "2020-01-01 00:00:00");
            server.tokens.put("token", "me@example.com");
            LinkedHashMap<String, JSONObject> stored = server.names.computeIfAbsent("me@example.com", k -> new LinkedHashMap<>());
            stored.put("Zoe", person("Zoe", true, 1990, 10, 20).toJson());
            // This entry has only a name, so it cannot be read as a full person. It sits between
            // two valid entries.
            stored.put("Eve", new JSONObject().put("name", "Eve"));
            stored.put("Bob", person("Bob", false, 1975, 0, 0).toJson());
            AccountSyncManager.accountName = "me@example.com";
            ApiClient.authorization = "token";
            NameListFragment list = NameListHost.start(person("Bob", false, 1975, 0, 0));
            // Marks the local name as synchronized before the refresh, so the sync treats it as a
            // name the server already knows.
            new NamesDbManager(list.getActivity()).updateColumns(list.names, "synchronized");
            list.onRefresh();
            NameListHost.await(() -> server.calls.contains("POST /api/names"));
            // The local rows may change after the POST arrives, so the test waits a second time
            // for the final state.
            NameListHost.await(() -> rows("synchronized").equals(Arrays.asList("Bob|1")));
            // The unreadable entry deletes nothing: the name stays on the server and stays local
            // with synchronized 1.
            assertTrue(server.names.get("me@example.com").containsKey("Bob"));
        } finally {
            server.stop();
            AccountSyncManager.accountName = "";
            ApiClient.authorization = null;
        }
    }

    @Test
    public void aSyncLeavesTheFoundNamesOfAReadOnlyList() {
        // The second list is read-only and shows only the names passed as "foundNames".
        NameListFragment all = NameListHost.start(person("Anna", true, 1980, 0, 0), person("Bob", false, 1975, 0, 0));
        NameList found = new NameList();
        found.add(all.names.findByName("Anna"));
        NameListFragment list = new NameListFragment();
        Bundle args = new Bundle();
        args.putSerializable("foundNames", found);
        list.setArguments(args);
        all.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The sync-complete broadcast would make a normal list reload. This list must still show
        // only its found name afterwards.
        LocalBroadcastManager.getInstance(list.requireContext()).sendBroadcast(new Intent("SyncHelper_complete"));
        idle();
        assertEquals("Anna", list.adapter.getGroup(0).names.joinNames());
    }
}
