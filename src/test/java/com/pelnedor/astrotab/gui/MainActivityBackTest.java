/*
 * Walks MainActivity's back-press order. With both sliding menus open, back closes them. With the
 * navigation drawer open, back closes the drawer and shows no dialog. With nothing open, back
 * shows the quit dialog, and confirming it finishes the activity and stops the compute service.
 * The welcome dialog from the start is kept as a reference, so the test can tell whether a new
 * dialog appeared.
 */
package com.pelnedor.astrotab.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back closes the sliding menus, then the drawer, then asks to quit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Test
    public void backClosesMenusThenDrawerThenAsksToQuit() {
        MainActivity activity = Launcher.start().get();
        // Held to prove later that closing the drawer opens no new dialog; only the third back
        // press may replace it.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        // The name list opens the left menu and the pages item opens the right one, so both show
        // before the first back press.
        activity.toggleNameList();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_pages));
        assertTrue(activity.leftMenu.isMenuShowing() && activity.rightMenu.isMenuShowing());
        activity.onBackPressed();
        assertFalse(activity.leftMenu.isMenuShowing() || activity.rightMenu.isMenuShowing());

        // false opens the drawer without animation, so it is open at once.
        activity.drawerLayout.openDrawer(activity.navigationView, false);
        activity.onBackPressed();
        // Closing the drawer is animated, so the looper is advanced a second to run the slide
        // before the drawer's state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.drawerLayout.computeScroll(); // the frame that ends the slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(welcome, quit);
        assertEquals(activity.getString(R.string.QuitText), ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        // The positive button's handler runs through the main looper, hence the idle before the
        // finish check.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The stopped service is identified only by its class name.
        assertEquals("com.pelnedor.astrotab.core.services.ZodiaComputeService",
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
