/*
 * Checks how the mode spinner ties MainActivity to the compute service and the drawer menu.
 * Selecting a mode sets AstroMode and the service's chart mode, and it inflates the drawer menu
 * again. That is why a MenuItem fetched earlier is no longer the same object afterwards. Mode 2
 * needs a selected chart: with none, the name list opens and everything returns to mode 0. The
 * second test checks that starting the activity also rebuilds the menu.
 */
package com.pelnedor.astrotab.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.billing.AstroMode;

/** The mode spinner switches the drawer menu and the compute service's mode; Transit needs a chart. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityModeTest {

    @Test
    public void modeSpinnerSwitchesMenuAndServiceAndFallsBackWithoutChart() {
        MainActivity activity = Launcher.start().get();
        assertEquals(0, activity.modeSpinner.getSelectedItemPosition());
        // The service's chart mode starts at 0, matching the spinner's first position.
        assertEquals(0, Launcher.service.lastChartMode);
        MenuItem share = activity.navigationView.getMenu().findItem(R.id.nav_share);

        activity.modeSpinner.setSelection(1);
        // The selection reaches the service as a started service, so it takes effect only once
        // Launcher runs those starts.
        Launcher.runStartedServices();
        assertEquals(1, AstroMode.instance.getMode());
        assertEquals(1, Launcher.service.lastChartMode);
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_purchase));
        // A different MenuItem object shows that the menu was inflated again, not just edited.
        assertNotSame(share, activity.navigationView.getMenu().findItem(R.id.nav_share));

        // no chart selected: Transit opens the name list and the spinner falls back to the sky map
        activity.modeSpinner.setSelection(2);
        Launcher.runStartedServices();
        // The left menu shows the name list to pick a chart from, while the right menu stays
        // closed.
        assertTrue(activity.leftMenu.isMenuShowing());
        assertEquals(0, activity.modeSpinner.getSelectedItemPosition());
        assertEquals(0, AstroMode.instance.getMode());
        assertEquals(0, Launcher.service.lastChartMode);
        assertFalse(activity.rightMenu.isMenuShowing());
    }

    @Test
    public void startBuildsTheDrawerMenuOfItsMode() {
        // Only the service is bound here; the activity is driven step by step, so the layout's
        // menu can be captured between create and start.
        Launcher.bindComputeService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MenuItem share = controller.get().navigationView.getMenu().findItem(R.id.nav_share); // the layout's menu
        // visible attaches the window, and the idle lets work posted during start run before the
        // comparison.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(share, controller.get().navigationView.getMenu().findItem(R.id.nav_share));
    }
}
