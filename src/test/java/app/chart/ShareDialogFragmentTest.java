/*
 * Registers one app that accepts plain-text ACTION_SEND, opens the share dialog from the drawer,
 * and taps its only row. The intent that starts must target that app's package and carry the chart
 * title as its subject. Its text must contain every natal planet with its formatted zodiac degree.
 * The host is unpaid, so the toolbar share item is hidden, yet the drawer entry still opens the
 * dialog.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.DisplayHelper;

/** Sharing the chart: the drawer's share dialog lists the apps that take it and sends it to the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    @Test
    public void sendsTheChartTitleAndPlanetsToTheChosenApp() {
        ChartHost host = new ChartHost(0);
        MainActivity activity = host.start();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        // The dialog lists the activities that resolve this intent, and exactly one is registered,
        // so it has one row.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        // locked: no share item on the pages
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_share));
        ChartHost.idle();
        ShareDialogFragment share = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        ListView targets = (ListView) shadowOf((AlertDialog) share.getDialog()).getView();
        assertEquals(1, targets.getAdapter().getCount());
        // The row is built with getView, and the tap goes to its label view.
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.label).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.mail", sent.getPackage());
        assertEquals(DisplayHelper.chartTitle(activity), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Non-breaking spaces are turned into ordinary ones so the contains checks below can use
        // plain spaces.
        String text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replace('\u00a0', ' ');
        // Requiring a space after the name checks that the name appears as a whole word before its
        // position.
        for (Planet planet : ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true))
            assertTrue(planet.name, text.contains(planet.name + " ") && text.contains(DisplayHelper.formatZodiacDegree(planet.getLongitude())));
    }
}
