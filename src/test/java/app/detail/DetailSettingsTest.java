/*
 * Holds the shared steps for the detail-page settings tests, plus one test of its own. subscribe
 * launches the program, buys it through the billing client's test entry, and pauses the compute
 * service. pick drives the colour picker with synthetic touches, scope reads and confirms the
 * scope dialog, and color reads a row's stored colour straight from the settings database. The
 * test changes planet 1's chart flag, size and colour and a house's highlight. It then checks both
 * the live chart builder and a fresh load from the settings database.
 */
package app.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.billing.SubscriptionManager;
import app.data.PlanetList;
import app.names.SettingsDatabase;
import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.open;
import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.page;
import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.sky;

/** The settings sections of the detail pages, for a subscriber, over the sky of 15 June 1990 at Paris. */
@RunWith(RobolectricTestRunner.class)
public class DetailSettingsTest {
    /**
     * Colours without alpha, matched against stored values after masking.
     */
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    /** Starts the program and buys it through the billing stand-in's test entry. */
    static MainActivity subscribe() throws Exception {
        MainActivity main = Launcher.start().get();
        SubscriptionManager manager = new SubscriptionManager(main, 0);
        // Up to 100 rounds of 50 ms, about 5 s, for the billing client to appear. If it is still
        // null, the next line throws.
        for (int i = 0; i < 100 && manager.billingClient == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.billingClient.testPurchase(new Purchase("{\"orderId\":\"test\",\"purchaseToken\":\"token\"}", ""));
        assertTrue(SubscriptionManager.hasAccess(main, 3));
        // pauses the time, as the remote control's pause does, so that no window computation runs beside the test
        Launcher.service.onStartCommand(new Intent(main, ZodiaComputeService.class).putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 0), 0, 1);
        shadowOf(Launcher.service.workerLooper).idle();
        return main;
    }

    static void touch(View view, float x, float y) {
        // Down and up share one time and one point: a tap with no movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a colour swatch, picks a pure hue in the AmbilWarna dialog (a finger on its hue bar, then on its square's top right corner) and OKs it. */
    static void pick(View swatch, int rgb) {
        swatch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue); // red at the top, then blue, green
        // The hue is set by the touch height: y = 0 for RED, height / 3 for BLUE, and height /
        // 1.5, two thirds down, for GREEN.
        touch(hue, 0, rgb == RED ? 0 : hue.getMeasuredHeight() / (rgb == BLUE ? 3f : 1.5f));
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The top right corner of the square is full saturation and full brightness, so the chosen
        // colour is the pure hue.
        touch(square, square.getMeasuredWidth(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scope dialog that follows a colour: its rows, then OK on the given row. */
    static String scope(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The scope dialog's fragment is reached through the dialog's owner activity by its tag.
        AspectSignDialogFragment fragment = (AspectSignDialogFragment) ((DetailPagerActivity) dialog.getOwnerActivity()).getSupportFragmentManager().findFragmentByTag("color_dialog");
        StringBuilder s = new StringBuilder();
        // Each row is followed by '|', so three rows give a string ending in a bar.
        for (int i = 0; i < fragment.choiceList.getCount(); i++) s.append(fragment.choiceList.getItemAtPosition(i)).append('|');
        // The row is checked before OK, so it is the scope that gets applied.
        fragment.choiceList.setItemChecked(row, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return s.toString();
    }

    static int color(Context context, String table, String where, String... args) {
        // Reads the first matching row only. With no match, the assertion below fails.
        Cursor c = new SettingsDatabase(context).new DatabaseHelper().getReadableDatabase().query(table, new String[]{"color"}, where, args, null, null, null);
        assertTrue(c.moveToFirst());
        return c.getInt(0);
    }

    @Test
    public void planetAndHouseSettingsGoToTheChartAndSettingsDb() throws Exception {
        subscribe();
        sky(0);
        ActivityController<DetailPagerActivity> controller = open("DetailPagerActivity.PLANET", 3);
        DetailPagerActivity activity = controller.get();
        PlanetDetailFragment moon = page(activity, PlanetDetailFragment.class);
        View settings = moon.settingsView;
        ((CheckBox) settings.findViewById(R.id.CheckBoxChart)).performClick();
        SeekBar size = settings.findViewById(R.id.seekBarMultiplicator);
        // Progress 15 is expected to give size 1.5. The stop-tracking callback is called by hand
        // because setProgress alone does not fire it.
        size.setProgress(15);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        pick(settings.findViewById(R.id.ambilWarnaPrefWidgetView), RED);
        // The checks run after the activity is destroyed, so they see what remains once the page
        // has gone.
        controller.pause().stop().destroy();

        Planet planet = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true).findPlanetById(1);
        // The checkbox click cleared the planet's chart flag.
        assertFalse(planet.isFlagged());
        assertEquals(1.5f, planet.size, 0);
        assertEquals(RED, planet.color & 0xFFFFFF);
        PlanetList stored = new PlanetList();
        // Twelve planets with default values are made, then overwritten from the database, so the
        // checked values come from storage and not from the live chart.
        for (int i = 0; i < 12; i++) stored.add(new Planet(i, activity, false));
        new SettingsDatabase(activity).loadPlanets(stored, false);
        assertEquals(RED, stored.findPlanetById(1).color & 0xFFFFFF);
        assertEquals(1.5f, stored.findPlanetById(1).size, 0);

        HouseDetailFragment house = page(open("DetailPagerActivity.HOUSE", 3).get(), HouseDetailFragment.class);
        ((CheckBox) house.getView().findViewById(R.id.CheckBoxHighlight)).performClick();
        // After the highlight click, the builder's house at index 3 must be computed.
        assertTrue(ZodiaCompute.ComputeBuilder.getBuilder(false).getHouses().get(3).computed);
    }
}
