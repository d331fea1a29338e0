/*
 * Runs the program under Robolectric, both for the launch run and for tests that need a live main
 * screen. It starts the web and GeoNames servers and creates ZodiaComputeService with its binder
 * registered for bindService. It also replays the services the program asks to start, since
 * Robolectric only records those calls. start() grants the location permissions and binds the
 * compute service before building MainActivity, so the activity's bind finds the binder. It then
 * alternates running started services with clock steps until the service's replies reach the main
 * looper. The static service field ties these helpers together and must be set before
 * runStartedServices dispatches to it.
 */
package com.pelnedor.astrotab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelnedor.astrotab.core.services.LocationUpdaterService;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.GeoNamesServer;

/**
 * The start command (README, "Start"): does the host's part to run the program in Robolectric as a
 * user starts it (stand-in servers, MainActivity, the services it starts or binds) and saves the
 * main screen as target/screenshot.png. Not a test; start() also serves the tests that need the
 * running main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * Set by createComputeService; every ZodiaComputeService start intent goes to this one
     * instance, so it must exist before runStartedServices runs.
     */
    public static ZodiaComputeService service;

    /** Starts the stand-in web service and GeoNames servers on free ports of 127.0.0.1 and points the program at them. */
    public static void startServers() throws Exception {
        ApiServer.start();
        // Port 0 lets GeoNamesServer take a free port; its URL reaches the program through the
        // astrotab.geonames.url system property.
        System.setProperty("astrotab.geonames.url", GeoNamesServer.start(0).url());
    }

    /** Runs the services the program started (Robolectric only records them), then idles the main looper. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so a service started while
        // another is handled is also run within this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(ZodiaComputeService.class.getName())) {
                // Start intents go to the shared instance, so its state is the same one that bound
                // clients talk to.
                service.onStartCommand(intent, 0, 1);
                shadowOf(service.workerLooper).idle(); // it computes on its own thread
            } else if (name.equals(LocationUpdaterService.class.getName())) {
                // A new LocationUpdaterService is built for each of its start intents; intents for
                // any other service are dropped.
                Robolectric.buildService(LocationUpdaterService.class, intent).create().startCommand(0, 1);
            }
        }
        // The final idle delivers what the services posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the compute service and hands its binder to every bindService on it. */
    public static void createComputeService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ZodiaComputeService.class).create().get();
        // Every later bindService on this component receives this binder, so clients and start
        // intents reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZodiaComputeService.class),
                service.onBind(new Intent(app, ZodiaComputeService.class)));
    }

    /** Creates the compute service, hands its binder to every bindService on it and runs what it starts. */
    public static void bindComputeService() {
        createComputeService();
        runStartedServices();
    }

    /** Opens the aspect grid screen (of that class) in mode 0 and location mode, with the compute service bound. */
    public static <T extends AspectGridActivity> T startAspectGrid(Class<T> type) {
        // commit writes synchronously, so the mode and LocationMode values are in place before the
        // activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mode", 0).putBoolean("LocationMode", true).commit();
        bindComputeService();
        T activity = Robolectric.buildActivity(type).setup().get();
        activity.offPrimaryTab = true; // the grid need not redraw on every recompute
        return activity;
    }

    /** The device's stand-in: the location manager's last known position is at Lyon, a place of the GeoNames stand-in. */
    public static void placeDevice() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.74846);
        fix.setLongitude(4.84671);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the started services every 100 ms, of real time and of the host's clock, until done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // done is checked before each wait, so a condition that is already true returns at once;
        // after 100 rounds (10 s) the method returns without failing, leaving the caller's
        // assertions to report it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Thread.sleep gives real threads time to work, while SystemClock.sleep advances
            // Robolectric's clock so that delayed messages come due.
            SystemClock.sleep(100);
            runStartedServices();
        }
    }

    /** Starts MainActivity as a user does who granted the location permission, with the compute service bound and run. */
    public static ActivityController<MainActivity> start() {
        // Permissions are granted before the activity is built, so its checks during setup already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Bound before buildActivity, so the bindService the activity makes during setup receives
        // the service's binder.
        bindComputeService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the service answers its clients from its own thread: let the answers reach the main looper
        for (int i = 0; i < 5; i++) {
            runStartedServices();
            SystemClock.sleep(100);
        }
        // Five rounds advance the clock by 500 ms in all; this extra run picks up anything queued
        // by the last step.
        runStartedServices();
        return controller;
    }

    @Test
    public void launch() throws Exception {
        startServers();
        placeDevice();
        View root = start().get().getWindow().getDecorView();
        // Waits for the name line to show Lyon, the place the GeoNames server gives for the
        // position set by placeDevice.
        await(() -> ((TextView) root.findViewById(R.id.NameDesc)).getText().toString().contains("Lyon"));
        // The decor view is drawn at its laid-out size into an ARGB bitmap, which holds real
        // pixels under the native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property overrides the default path; the parent directory is
        // created in case it does not exist yet.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file.getAbsolutePath());
    }
}
