/*
 * Drives ZodiaComputeService directly. Before each test, a place and mode are stored in the
 * default preferences, the service is created, the LocationUpdaterService it started is run, and a
 * Messenger client registers with message 1. Tests send start intents with a date, speed and
 * window flag, and advance the service's worker looper by hand, since the service computes and
 * ticks there. Replies to the client land on the main looper, so they are counted only after it is
 * idled. Chart results are read from the static ComputeBuilder instances, and the service is
 * destroyed after each test.
 */
package com.pelnedor.astrotab.core.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.billing.AstroMode;
import app.data.ComputedDataList;
import app.filter.AppPreferences;

/** The compute service with one client registered by Messenger, at a place in Kolkata (UTC+5:30). */
@RunWith(RobolectricTestRunner.class)
public class ZodiaComputeServiceTest {
    /**
     * Prefix for the start extras; start() appends DateExtra, SpeedExtra and WindowModeExtra to
     * it.
     */
    private static final String EXTRA = "com.pelnedor.AstroTab.services.";
    /** 17:30 in Kolkata is 12:00 UT, when swetest puts the Sun at 84.1296. */
    private final Date date = new GregorianCalendar(1990, 5, 15, 17, 30).getTime();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> received = new ArrayList<>();
    /**
     * Message.obtain(m) copies each message, because the looper recycles the original once the
     * handler returns.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), m -> received.add(Message.obtain(m))));
    private ServiceController<ZodiaComputeService> controller;
    private ZodiaComputeService service;

    @Before
    public void createServiceAndRegister() throws RemoteException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mode", 0).putBoolean("LocationMode", true)
                .putFloat("latitude", 22.57f).putFloat("longitude", 88.36f).putString("timeZone", "Asia/Kolkata").commit();
        controller = Robolectric.buildService(ZodiaComputeService.class).create();
        service = controller.get();
        // the service learns its place from the LocationUpdaterService it starts
        Robolectric.buildService(LocationUpdaterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Message 1 registers the client, and send runs the worker looper, so the registration is
        // in place before any test starts.
        send(1);
    }

    @After
    public void destroyService() {
        controller.destroy(); // its clock must not tick into the next test
    }

    private void send(int what) throws RemoteException {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        // A new Messenger over the service's binder queues the message on the worker looper, which
        // the next line then runs.
        new Messenger(service.onBind(new Intent())).send(msg);
        shadowOf(service.workerLooper).idle();
    }

    private void start(int speed, boolean windows) {
        controller.withIntent(new Intent(app, ZodiaComputeService.class).putExtra(EXTRA + "DateExtra", date)
                .putExtra(EXTRA + "SpeedExtra", speed).putExtra(EXTRA + "WindowModeExtra", windows)).startCommand(0, 1);
        shadowOf(service.workerLooper).idle(); // it computes on its own thread
        // Idling the main looper delivers the service's replies into received.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick(Duration time) {
        // idleFor advances the worker's clock and runs every tick that falls due within that span.
        shadowOf(service.workerLooper).idleFor(time);
    }

    @Test
    public void startWithADateComputesThatChartAtThePlaceAndTellsTheClient() {
        start(0, false);
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(false);
        assertEquals(date, builder.localTime);
        assertEquals(22.57, builder.latitude, 0.01);
        assertEquals(84.1296, builder.primaryResult.getPlanets().findPlanetById(0).getLongitude(), 0.01);
        assertEquals(1, received.size());
        assertEquals(ZodiaComputeService.MSG_NATAL_RECOMPUTED, received.get(0).what);
        assertEquals(date, received.get(0).obj);
        assertEquals(date, ZodiaComputeService.getSharedDate());
    }

    @Test
    public void transitModeComputesTheNatalThenTheTransitChartAtTheDate() {
        // The mode is static state on AstroMode.instance, so the test sets it back to 0 at its
        // end.
        AstroMode.instance.setMode(2);
        start(0, false);
        assertEquals(date, ZodiaCompute.ComputeBuilder.getBuilder(true).localTime);
        assertEquals(2, received.size());
        assertEquals(ZodiaComputeService.MSG_NATAL_RECOMPUTED, received.get(0).what);
        assertEquals(ZodiaComputeService.MSG_TRANSIT_RESUME, received.get(1).what);
        assertEquals(date, received.get(1).obj);
        AstroMode.instance.setMode(0);
    }

    @Test
    public void eachMessageGoesOutAtMostEvery500msAndNoneAfterUnregistering() throws Exception {
        service.sendToClients(8, 6);
        service.sendToClients(8, 6);
        service.sendToClients(9, 6); // another message is not held back
        // The second 8 comes within 500 ms of the first and is held back, while the first 9 still
        // goes out; after a real 500 ms wait the second 9 passes; send(2) unregisters the client,
        // so 10 reaches no one, which leaves 8, 9, 9.
        Thread.sleep(500);
        service.sendToClients(9, 6);
        send(2);
        service.sendToClients(10, 0);
        // Replies sit on the main looper until this idle, so the count is only valid after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.size());
        assertEquals(8, received.get(0).what);
        assertEquals(9, received.get(1).what);
        assertEquals(9, received.get(2).what);
    }

    @Test
    public void ticksMoveTheDateByTheStepOfTheSpeedFactor() {
        start(3, false); // a day per step, a step every 60 ms
        tick(Duration.ofMillis(60));
        // 60 ms of worker time at speed 3 moves the date by 60 × 86400 = 5,184,000 ms, a factor of
        // 86,400 date-milliseconds per millisecond.
        assertEquals(date.getTime() + 60L * 86400, service.currentDate.getTime());
        // Each start sets the date back to the intent's date, so every step is measured from the
        // same base.
        start(-5, false); // 30 days back per step
        tick(Duration.ofMillis(60));
        // Speed -5 uses a factor of 2,592,000 backwards: 60 ms of ticks move the date back
        // 155,520,000 ms.
        assertEquals(date.getTime() - 60L * 2592000, service.currentDate.getTime());
        start(1, false); // real time: a minute each minute
        tick(Duration.ofSeconds(60));
        // At speed 1 the date follows the clock one to one: 60 s of ticks add 60,000 ms.
        assertEquals(date.getTime() + 60000, service.currentDate.getTime());
        assertEquals(service.currentDate, ZodiaComputeService.getSharedDate());
        start(0, false); // paused
        tick(Duration.ofSeconds(60));
        // At speed 0, a minute of ticks leaves the date exactly where the start set it.
        assertEquals(date, service.currentDate);
    }

    @Test
    public void whilePlayingTheWindowsFillTheCachesAndTrails() throws InterruptedException {
        start(1, true);
        for (Thread t : Thread.getAllStackTraces().keySet()) // aspect candidates are built on their own thread
            if ("buildAspectTask".equals(t.getName()))
                t.join();
        // The caches checked below are filled by work that runs during these three seconds of
        // worker time.
        tick(Duration.ofSeconds(3));
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(false);
        // the long window: the planets at 30 midnights, 15 days either side of the nearest one
        ComputedDataList sun = builder.primaryResult.getPlanets().findPlanetById(0).positionCache;
        // Index 15 is the nearest midnight, 6.5 hours after the chart time, with 15 entries before
        // it and 14 after.
        assertEquals(30, sun.size());
        assertEquals(new GregorianCalendar(1990, 5, 1).getTime(), sun.get(0).time);
        assertEquals(new GregorianCalendar(1990, 5, 16).getTime(), sun.get(15).time);
        // The Sun moves about 0.9551 degrees a day, so in 6.5 hours it adds 0.9551 × 6.5 / 24 ≈
        // 0.2587 to 84.1296, giving about 84.388.
        assertEquals(84.1296 + 0.9551 * 6.5 / 24, sun.get(15).value, 0.01);
        assertEquals(new GregorianCalendar(1990, 5, 30).getTime(), sun.get(29).time);
        // the short window: the houses and the aspect trails at 24 hours, 12 either side of the nearest hour
        ComputedDataList cusp = builder.getHouses().get(0).positionCache;
        assertEquals(24, cusp.size());
        // The half hour rounds up: index 12 is 18:00, with 12 hours before it and 11 after.
        assertEquals(new GregorianCalendar(1990, 5, 15, 6, 0).getTime(), cusp.get(0).time);
        assertEquals(new GregorianCalendar(1990, 5, 16, 5, 0).getTime(), cusp.get(23).time);
        int trails = 0; // every aspect has its trail, also those of planet pairs the transits have too
        for (Aspect aspect : builder.primaryAspectList)
            if (aspect.getTrail().size() == 24)
                trails++;
        assertEquals(builder.primaryAspectList.size(), trails);
        shadowOf(Looper.getMainLooper()).idle();
        int windowMessages = 0;
        for (Message m : received)
            if (m.what == ZodiaComputeService.MSG_SKYMAP_ANIMATED)
                windowMessages++;
        // Only the window messages are counted, since the start also sends recompute notices to
        // the client.
        assertEquals(2, windowMessages);
    }

    @Test
    public void destroySavesTheDate() {
        start(0, false);
        controller.destroy();
        // Destroying the service stores the current date as epoch milliseconds under the key date;
        // with speed 0 that is the start date itself.
        assertEquals(date.getTime(), AppPreferences.prefs.getLong("date", 0));
    }
}
