/*
 * Seeds names.db with given names and drives the name list fragment inside a Robolectric activity,
 * as the tests of the list, editor and place picker need. start resets the app's singletons, saves
 * the names and then hosts a NameListFragment. The other helpers work on that returned fragment:
 * layout expands and sizes the list so its rows have views, row finds one of those views, and
 * openAdd, contextItem and popup simulate taps. Each simulated tap is followed by idle, so the
 * fragments and dialogs that the tap posts exist before the next lookup. rows reads the database
 * back for assertions.
 */
package app.listeners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.AstroMode;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.AppPreferences;
import app.filter.ChartRepository;
import app.names.NamesDbManager;

/** Test helper: the name list in an activity, as the left menu holds it, and names.db as a user would find it. */
public final class NameListHost {

    /** Stores the names in names.db, then shows the name list (the app's singletons start afresh). */
    public static NameListFragment start(NameEntry... names) {
        // Reset before the activity is built, so the new fragment finds no state left by an
        // earlier test in the same process.
        ChartRepository.instance = null;
        AppPreferences.instance = null;
        AstroMode.instance.mode = -1;
        NameList list = new NameList();
        for (NameEntry e : names)
            list.add(e);
        // The names are written before the fragment exists, so the list shows them from its first
        // load.
        new NamesDbManager(RuntimeEnvironment.getApplication()).saveNames(list, true, false);
        // setup() takes the activity through create, start and resume, so the fragment can be
        // committed synchronously.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NameListFragment fragment = new NameListFragment();
        // commitNow attaches the fragment at once; the idle that follows runs whatever it posted
        // to the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /**
     * Every person is born on 17 May at 08:30 of the given year, because GregorianCalendar months
     * start at 0. For example, person("Anna", true, 1980, 0, 0) is born on 1980-05-17 at 08:30,
     * with offset 1f and empty text fields.
     */
    public static NameEntry person(String name, boolean female, int year, double latitude, double longitude) {
        return new NameEntry(name, female, new GregorianCalendar(year, 4, 17, 8, 30), 1f, latitude, longitude, "", "", "");
    }

    /**
     * Runs every task now due on the paused main looper, so the work that a simulated tap posted
     * is done.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's "add" header and returns the editor it opens. */
    public static NameEditFragment openAdd(NameListFragment list) {
        ExpandableListView view = layout(list);
        // The first laid-out child is the top row, because layout starts the list at its top.
        view.performItemClick(view.getChildAt(0), 0, 0);
        idle();
        // The result is null if the tap added no editor under that tag.
        return (NameEditFragment) list.getChildFragmentManager().findFragmentByTag("editName");
    }

    /** Idles the main looper until the background work the condition waits for is done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 200 × 25 ms, about 5 s, and idles on each round so callbacks that the
        // background work posted get delivered. The assertion fails if the condition is still
        // false after that.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lays the list out with every group open, so its rows exist as a user sees them. */
    public static ExpandableListView layout(NameListFragment fragment) {
        ExpandableListView list = fragment.listView;
        // Collapsed groups have no child rows in the flat list, so every group is opened first.
        for (int g = 0; g < fragment.adapter.getGroupCount(); g++)
            list.expandGroup(g);
        // An exact size of 480 × 4000 px lets a small test list lay out all its rows at once. A
        // row below 4000 px would have no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The row view of a name in the group titled category ("" untitled), or of the group itself if name is null. */
    public static View row(NameListFragment fragment, String category, String name) {
        // The title check sits in the inner loop's condition, so groups of another category are
        // skipped. c = -1 stands for the group row and 0 upward for its names. The first match
        // wins. Subtracting the first visible position turns the flat position into an index among
        // the views laid out.
        ExpandableListView list = layout(fragment);
        for (int g = 0; g < fragment.adapter.getGroupCount(); g++)
            for (int c = -1; fragment.adapter.getGroup(g).title.equals(category) && c < fragment.adapter.getChildrenCount(g); c++)
                if (c < 0 ? name == null : fragment.adapter.getChild(g, c).getName().equals(name))
                    return list.getChildAt(list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
                            : ExpandableListView.getPackedPositionForChild(g, c)) - list.getFirstVisiblePosition());
        // Null when no group has that title or no name in it matches.
        return null;
    }

    /** Opens a row's context menu (tap on a name, long press on a group), picks item 0 (modify) or 1 (delete). */
    public static void contextItem(View row, int item) {
        // A name row with a click listener opens its menu on a tap; otherwise, as for a group row,
        // a long press opens it.
        View name = row.findViewById(com.pelnedor.astrotab.R.id.row_name);
        if (name.hasOnClickListeners())
            name.performClick();
        else
            row.performLongClick();
        idle();
        // The newest dialog is taken to be the context menu, and the item index serves as both
        // position and id.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        idle();
    }

    /** Taps the list's popup button and the menu item of that title. */
    public static void popup(NameListFragment fragment, int title) {
        fragment.getView().findViewById(com.pelnedor.astrotab.R.id.popupButton).performClick();
        idle();
        // The popup menu's window is added to the window manager, not to the fragment's views, so
        // the newest window view is searched for its list.
        ShadowWindowManagerImpl wm = Shadow.extract(fragment.requireActivity().getWindowManager());
        ListView menu = findList(wm.getViews().get(wm.getViews().size() - 1));
        // Titles are compared by text with the resource string, and every matching item is
        // clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(fragment.getString(title)))
                menu.performItemClick(null, i, i);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    static ListView findList(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = findList(((ViewGroup) view).getChildAt(i));
        return found;
    }

    /** Rows of names.db as "name|column|..." strings, by name. */
    public static List<String> rows(String columns) {
        List<String> rows = new ArrayList<>();
        // Opens names.db through the app's own helper. Try-with-resources closes the cursor before
        // the database.
        try (SQLiteDatabase db = new NamesDbManager(RuntimeEnvironment.getApplication()).new DbHelper().getReadableDatabase();
             Cursor c = db.rawQuery("SELECT name, " + columns + " FROM names ORDER BY name", null)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++)
                    s.append('|').append(c.getString(i));
                rows.add(s.toString());
            }
        }
        return rows;
    }
}
