/*
 * Taps each drawer item through the menu's own dispatch and checks what it opens. The three screen
 * items each start their activity, while search starts nothing. Share and help show dialog
 * fragments under fixed tags, and the names and pages items slide both side menus open.
 * getNextStartedActivity consumes one recorded start at a time, so each check sees only the start
 * caused by the item just tapped.
 */
package com.pelnedor.astrotab.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;
import com.pelnedor.astrotab.gui.preferences.ModeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chart.ShareDialogFragment;
import ui.HelpDialogFragment;

/** Each drawer item opens what it names; the search stays locked without access. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void drawerItemsOpenWhatTheyName() {
        MainActivity activity = Launcher.start().get();
        Menu menu = activity.navigationView.getMenu();
        // screens and items are parallel arrays: the item at index i must start the class at index
        // i.
        String[] screens = {AspectGridActivity.class.getName(), GlobalSettingsActivity.class.getName(), ModeSettingsActivity.class.getName()};
        int[] items = {R.id.nav_aspect_grid, R.id.nav_settings, R.id.nav_mode_settings};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_search, 0);
        // Because the loop drained every earlier start, null means the search item itself started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        menu.performIdentifierAction(R.id.nav_share, 0);
        menu.performIdentifierAction(R.id.nav_help, 0);
        // Dialog fragments are committed asynchronously, so the main looper runs before they are
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("share") instanceof ShareDialogFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main_help") instanceof HelpDialogFragment);
        // Unlike the back test, both menus here are opened through the menu's dispatch rather than
        // by calling the activity directly.
        menu.performIdentifierAction(R.id.nav_names, 0);
        menu.performIdentifierAction(R.id.nav_pages, 0);
        assertTrue(activity.leftMenu.isMenuShowing() && activity.rightMenu.isMenuShowing());
    }
}
