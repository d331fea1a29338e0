/*
 * Takes one category through its whole life on a name list started by NameListHost. It is added
 * with members, modified from the group's context menu, and modified again from the popup by
 * choosing it in the spinner, and finally its tag is removed. Each step opens
 * CategoryDialogFragment under the tag "categoryFragment", ticks names, presses OK and idles. The
 * test then compares the category column stored in the database, where a name's tags are joined
 * with ";", with the adapter's groups, where the untagged names form a group with an empty title.
 */
package app.listeners;

import static app.listeners.NameListHost.idle;
import static app.listeners.NameListHost.person;
import static app.listeners.NameListHost.popup;
import static app.listeners.NameListHost.rows;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelnedor.astrotab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories of the name list: add one with its members, modify one, remove a tag from every name. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDialogFragmentTest {

    /** Ticks or unticks the names of the category dialog, then presses OK. */
    static void tick(NameListFragment list, String... names) {
        // A click toggles a name: it adds a name not yet in the category and removes one already
        // in it. Adapter index i is matched to child view i, so every name must be laid out as a
        // visible row.
        CategoryDialogFragment dialog = (CategoryDialogFragment) list.getChildFragmentManager().findFragmentByTag("categoryFragment");
        ListView rows = dialog.getDialog().findViewById(R.id.NameListView);
        for (String name : names)
            for (int i = 0; i < rows.getChildCount(); i++)
                if (dialog.adapter.getItem(i).getName().equals(name))
                    rows.getChildAt(i).findViewById(R.id.row_primary).performClick();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Each group becomes "title=names". For example, "Family=Anna, Bob", or "=Carl" for the
     * untagged group.
     */
    static List<String> groups(NameListFragment list) {
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < list.adapter.getGroupCount(); g++)
            groups.add(list.adapter.getGroup(g).title + "=" + list.adapter.getGroup(g).names.joinNames());
        return groups;
    }

    @Test
    public void addModifyAndRemoveACategory() {
        NameListFragment list = NameListHost.start(person("Anna", true, 1980, 0, 0), person("Bob", false, 1975, 0, 0), person("Carl", false, 2001, 0, 0));
        popup(list, R.string.menu_add_category);
        CategoryDialogFragment add = (CategoryDialogFragment) list.getChildFragmentManager().findFragmentByTag("categoryFragment");
        add.categoryNameEdit.setText("Family");
        tick(list, "Anna", "Bob");
        assertEquals(Arrays.asList("Anna|Family", "Bob|Family", "Carl|"), rows("category"));
        assertEquals(Arrays.asList("Family=Anna, Bob", "=Carl"), groups(list));

        // modify it from the group's context menu: Bob leaves, Carl joins, Anna stays once
        NameListHost.contextItem(NameListHost.row(list, "Family", null), 0);
        tick(list, "Bob", "Carl");
        assertEquals(Arrays.asList("Anna|Family", "Bob|", "Carl|Family"), rows("category"));
        assertEquals(Arrays.asList("Family=Anna, Carl", "=Bob"), groups(list));

        // a second category, then the popup's modify item with the category picked in its spinner
        popup(list, R.string.menu_add_category);
        ((CategoryDialogFragment) list.getChildFragmentManager().findFragmentByTag("categoryFragment")).categoryNameEdit.setText("Work");
        tick(list, "Anna");
        popup(list, R.string.menu_modify_category);
        CategoryDialogFragment modify = (CategoryDialogFragment) list.getChildFragmentManager().findFragmentByTag("categoryFragment");
        ((Spinner) modify.getDialog().findViewById(R.id.categorySpinner)).setSelection(1);
        idle();
        tick(list, "Bob");
        // A name in two categories stores both tags in the order they were given.
        assertEquals(Arrays.asList("Anna|Family;Work", "Bob|Work", "Carl|Family"), rows("category"));

        // delete the tag: every name loses it
        NameListHost.contextItem(NameListHost.row(list, "Family", null), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Anna|Work", "Bob|Work", "Carl|"), rows("category"));
        assertEquals(Arrays.asList("Work=Anna, Bob", "=Carl"), groups(list));
    }
}
