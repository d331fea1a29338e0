/*
 * Drives the settings screens under Robolectric for the preference tests. open sets mode 0, builds
 * a BasePreferenceActivity, buys access through SubscriptionManager when asked and not yet held,
 * runs the compute service, and then clicks a header so its page shows. dialog and ok then work
 * one preference's dialog, and assertRestarted reads the service intents the program issued. Every
 * step ends with idle, because clicks, fragment transactions and callbacks only take effect once
 * the main looper runs. The static server is kept for the rest of the JVM once started.
 */
package com.pelnedor.astrotab.gui.preferences;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.LocationUpdaterService;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.GregorianCalendar;

import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import base.BasePreferenceActivity;
import server.ApiServer;

/**
 * Test helpers for the settings screens. The program keeps its preferences singleton (AppPreferences)
 * on the first application of a test JVM, so a test whose settings are read through it runs alone in its class.
 */
public final class SettingsHost {
    /**
     * Started at most once, the first time a paid open lacks access, and reused afterwards because
     * it is only started while null.
     */
    static ApiServer server;

    /**
     * Runs the tasks posted so far on the main looper, so that posted work is done before the
     * caller's next step.
     */
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Opens a header's page of a settings screen in the skymap mode; paid buys the full version first
     * (a test's own call of the billing stand-in's test entry, with the stand-in web service running for the class). */
    public static PreferenceFragmentCompat open(Class<? extends BasePreferenceActivity> type, int header, boolean paid) throws Exception {
        // init precedes any use of AstroMode.instance, and the mode is set before the activity is
        // built so the screen comes up in it.
        AstroMode.init(RuntimeEnvironment.getApplication());
        AstroMode.instance.setMode(0);
        BasePreferenceActivity a = Robolectric.buildActivity(type).setup().get();
        // Skipped when hasAccess already reports level 3, for example after an earlier paid open
        // in the same JVM, so the purchase is made at most once while that access holds.
        if (paid && !SubscriptionManager.hasAccess(a, 3)) {
            if (server == null) server = ApiServer.start();
            new SubscriptionManager(a, 5);
            // Polls up to 300 times at 10 ms (about 3 s), idling the main looper each time, until
            // l2.a_2.last is set; if it stays null, the call on the next line throws
            // NullPointerException.
            for (int i = 0; i < 300 && l2.a_2.last == null; i++) { Thread.sleep(10); idle(); }
            l2.a_2.last.testPurchase(new Purchase("{\"orderId\":\"o-1\",\"purchaseToken\":\"pt-1\"}", "sig"));
            idle();
        }
        // Empties the started-service queue and computes the fixed sky before the header is
        // clicked.
        compute();
        // header serves as child index, position and id at once, so it must be a row that
        // headerList has laid out.
        a.headerList.performItemClick(a.headerList.getChildAt(header), header, header);
        idle();
        // Gives null if no fragment sits in settings_container, and the cast fails if that
        // fragment is not a PreferenceFragmentCompat.
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Clicks a preference and returns the dialog fragment it opens. */
    public static <T extends PreferenceDialogFragmentCompat> T dialog(PreferenceFragmentCompat page, String key, Class<T> type) {
        // findPreference gives null for an unknown key, so a wrong key throws here.
        page.findPreference(key).performClick();
        idle();
        // Returns the first fragment of the requested class in the page's manager, or null when
        // the click opened none.
        for (Fragment f : page.getFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The OK button of a preference dialog. */
    public static void ok(PreferenceDialogFragmentCompat dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's closing and the preference change it writes run before the caller
        // checks them.
        idle();
    }

    /** Asserts that the program stopped the compute service and started it again. */
    public static void assertRestarted() {
        // Both queues are drained fully, so a second call only sees intents issued after the
        // first; the order of stop and start is not checked.
        Application app = RuntimeEnvironment.getApplication();
        boolean stopped = false, started = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; )
            stopped |= i.getComponent().getClassName().equals(ZodiaComputeService.class.getName());
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started |= i.getComponent().getClassName().equals(ZodiaComputeService.class.getName());
        assertTrue(stopped && started);
    }

    /** Runs the compute service as Android does after the program (re)started it, with the place it gets from
     * LocationUpdaterService: the sky of 2000-01-01 12:00. Waits for the aspect candidates (thread buildAspectTask). */
    public static ComputeBuilder compute() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        // Calendar months start at 0, so this date is 1 January 2000 at 12:00 in the default zone.
        ServiceController<ZodiaComputeService> service = Robolectric.buildService(ZodiaComputeService.class, new Intent()
                .putExtra("com.pelnedor.AstroTab.services.DateExtra", new GregorianCalendar(2000, 0, 1, 12, 0).getTime())).create();
        Robolectric.buildService(LocationUpdaterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int run = 0; run < 2; run++) { // the second run has the aspect candidates the first one built
            // Joins every live thread named buildAspectTask, so each run starts only after those
            // threads end; with no such thread it does not wait.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("buildAspectTask")) t.join();
            service.startCommand(0, 1);
            // The service's worker looper is separate from the main one, so idling the main looper
            // would leave this work unrun.
            shadowOf(service.get().workerLooper).idle(); // it computes on its own thread
        }
        // Callers read the computed results from the builder that getBuilder(false) returns.
        return ComputeBuilder.getBuilder(false);
    }
}
