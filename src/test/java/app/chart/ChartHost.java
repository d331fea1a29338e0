/*
 * Sets up MainActivity against a real ZodiaComputeService. The service's binder is registered with
 * the shadow application, so the activity's bind reaches it, and its start requests are replayed
 * by hand. Constructing a host writes the mode preference, places both compute builders over
 * Paris, runs one compute and waits for the aspect thread. start then launches the activity, waits
 * for its pages to register as clients, and runs every start command queued for the compute
 * service. Every compute is given the same date and speed 0, so all tests see one unchanging
 * chart; show and idle drive the pager on the main looper.
 */
package app.chart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;

/**
 * Test host: MainActivity as the program starts it, with the real ZodiaComputeService bound and
 * the service starts it asks for run, on the sky of 15 June 1990 12:00 UT over Paris (the chart
 * ZodiaComputeTest checks against swetest: Sun 24 Gemini, Moon 15 Pisces, ASC 26 Virgo).
 */
public final class ChartHost {
    public final ZodiaComputeService service;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public ChartHost(int mode) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the mode is written before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mode", mode).commit();
        // Both builders get the same coordinates before any compute, so the natal and transit
        // positions share one place.
        for (boolean transit : new boolean[] {false, true}) { // the natal or sky chart and the transits
            ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(transit);
            builder.latitude = 48.85;
            builder.longitude = 2.35;
        }
        service = Robolectric.buildService(ZodiaComputeService.class).create().get();
        Intent bind = new Intent(app, ZodiaComputeService.class);
        // Binding with this intent returns this service's own binder, so the activity talks to the
        // same instance the host drives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ZodiaComputeService.class), service.onBind(bind));
        // This first compute makes the planets exist before the activity starts.
        compute(bind); // the planets load and their aspect candidates are built on a thread
        // Waits for the thread by name. If it has already finished it is no longer listed, and
        // nothing waits.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("buildAspectTask".equals(t.getName()))
                try { t.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Starts MainActivity and runs the compute it asks the service for. */
    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        runStartedServices();
        return activity;
    }

    /** Runs the service starts asked for, with the chart's date, once the pages registered. */
    public void runStartedServices() {
        // The pages register as service clients asynchronously. This waits up to 5 s of real time
        // for at least one, then goes on even if none came.
        long until = System.currentTimeMillis() + 5000;
        while (service.clients.isEmpty() && System.currentTimeMillis() < until) idle();
        Intent started;
        // Only start requests for the compute service are replayed. Any other started service is
        // taken off the queue and dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (ZodiaComputeService.class.getName().equals(started.getComponent().getClassName()))
                compute(started);
        idle();
    }

    private void compute(Intent intent) {
        // Month 5 is June, because months are zero-based. putExtra replaces any date the caller
        // set, so every compute uses this moment, and speed 0 keeps time from advancing.
        intent.putExtra("com.pelnedor.AstroTab.services.DateExtra", new GregorianCalendar(1990, 5, 15, 12, 0).getTime());
        intent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 0);
        service.onStartCommand(intent, 0, 1);
        // onStartCommand queues its work on the worker looper, and idling that looper runs the
        // work before compute returns.
        shadowOf(service.workerLooper).idle(); // it computes on its own thread
    }

    /** Shows a page in the pager: adds it as the page-list editor does and swipes to it. */
    public <T extends Fragment> T show(T page) {
        // The page is added only when absent, so show can be called twice with the same page
        // without duplicating it.
        if (!activity.pageListFragment.pages.contains(page)) {
            activity.pageListFragment.pages.add(page);
            activity.pageListFragment.listAdapter.notifyDataSetChanged();
        }
        ((ViewPager) activity.findViewById(R.id.customViewPager)).setCurrentItem(activity.pageListFragment.pages.indexOf(page), false);
        idle();
        return page;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
