/*
 * Exercises the page-list editor from start to finish in mode 0. The pager starts with the sky map
 * and the planet list; the add row offers the pages not yet shown; drag and fling reorder and
 * remove pages. The list is written when the right menu closes and read back on the next start.
 * Adding the remaining pages leaves nothing to offer, and clearing the list returns to the two
 * defaults, which also survive a restart. pager compares page classes in order rather than
 * fragment instances, because instances differ after each restart.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.main.ChartStatFragment;
import com.pelnedor.astrotab.gui.main.PlanetListFragment;
import com.pelnedor.astrotab.gui.main.SkyMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The page-list editor in the right sliding menu, in portrait sky-map mode. */
@RunWith(RobolectricTestRunner.class)
public class PageListFragmentTest {
    private static List<Class<?>> pager(MainActivity activity) {
        List<Class<?>> out = new ArrayList<>();
        for (ShareMenuFragment page : activity.pagerAdapter.fragments) out.add(page.getClass());
        return out;
    }

    private static List<Class<?>> classes(Class<?>... c) {
        return java.util.Arrays.asList(c);
    }

    private static void closeMenu(MainActivity activity) {
        // Opening and then closing the menu runs the close path, which is where the page list is
        // saved.
        activity.rightMenu.showMenu();
        activity.rightMenu.showContent();
        ChartHost.idle();
    }

    @Test
    public void addsReordersRemovesSavesAndClearsThePages() {
        ChartHost host = new ChartHost(0);
        MainActivity activity = host.start();
        PageListFragment editor = activity.pageListFragment;
        assertEquals(classes(SkyMapFragment.class, PlanetListFragment.class), pager(activity));

        // Position 0 is the header row.
        editor.listView.performItemClick(null, 0, 0); // the "add page" header row
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, offered.getListView().getAdapter().getCount()); // the pages not shown yet
        assertEquals("Sky statistics", offered.getListView().getAdapter().getItem(0));
        shadowOf(offered).clickOnItem(0);
        assertEquals(classes(SkyMapFragment.class, PlanetListFragment.class, ChartStatFragment.class), pager(activity));

        // Worked order: drop(2, 0) turns [SkyMap, PlanetList, ChartStat] into [ChartStat, SkyMap,
        // PlanetList], then remove(1) takes out SkyMap.
        editor.dropListener.drop(2, 0); // drag the statistics page to the top
        editor.removeListener.remove(1); // fling the sky map away
        assertEquals(classes(ChartStatFragment.class, PlanetListFragment.class), pager(activity));
        closeMenu(activity); // saved when the menu closes

        // A destroyed activity and a fresh start mean the order can only come from storage.
        host.controller.pause().stop().destroy();
        activity = host.start(); // restored at the next start
        editor = activity.pageListFragment;
        assertEquals(classes(ChartStatFragment.class, PlanetListFragment.class), pager(activity));

        // Each pass clicks the first entry of a newly opened offer dialog. The four adds bring the
        // pager to six pages.
        for (int i = 4; i > 0; i--) { // add the others: then nothing is left to add
            editor.listView.performItemClick(null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals(6, activity.pagerAdapter.getCount());
        editor.listView.performItemClick(null, 0, 0);
        assertEquals("nothing to add", ShadowToast.getTextOfLatestToast());

        // The clear entry is passed straight to the editor's menu handler.
        editor.onMenuItemClick(new RoboMenuItem(R.id.popup_menu_clear_list)); // back to the defaults
        assertEquals(classes(SkyMapFragment.class, PlanetListFragment.class), pager(activity));
        // Closing the menu saves the cleared list, which is then checked after another restart.
        closeMenu(activity);
        host.controller.pause().stop().destroy();
        assertEquals(classes(SkyMapFragment.class, PlanetListFragment.class), pager(host.start()));
    }
}
