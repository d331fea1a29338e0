/*
 * Opens the aspect grid with the compute service running, then sends volume key presses to the
 * activity and checks the service's reaction. With speed 0 the keys step the date by the
 * configured time step; with speed 1 they change ZodiaComputeService.timeScale instead. Every key
 * press and speed change is followed by runStartedServices so the service has handled its intents
 * before any assertion.
 */
package ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The volume keys on a TimeStepKeyActivity (the aspect grid screen), with the compute service bound. */
@RunWith(RobolectricTestRunner.class)
public class TimeStepKeyActivityTest {
    private AspectGridActivity activity;

    @Before
    public void openScreen() {
        activity = Launcher.startAspectGrid(AspectGridActivity.class);
        Launcher.runStartedServices();
    }

    @After
    public void stopService() {
        Launcher.service.onDestroy(); // its clock must not tick into the next test
    }

    private void press(int key) {
        activity.dispatchKeyEvent(new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, key, 0)); // keys count from 1 s uptime
        Launcher.runStartedServices();
    }

    private void speed(int factor) {
        // Speed is sent as a start intent extra; the tests use 0 for paused and 1 for animating.
        activity.startService(new Intent(activity, ZodiaComputeService.class).putExtra("com.pelnedor.AstroTab.services.SpeedExtra", factor));
        Launcher.runStartedServices();
    }

    @Test
    public void volumeKeysStepTheDateWhilePaused() {
        speed(0);
        // Taken before any key press, so both expected dates are relative to the paused moment.
        long start = ZodiaComputeService.getSharedDate().getTime();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // One UP press moves exactly one day, 86400000 ms; two DOWN presses from there end one day
        // before the start.
        assertEquals(start + 86400000L, Launcher.service.currentDate.getTime()); // transit_time_step "day"
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(start - 86400000L, Launcher.service.currentDate.getTime());
    }

    @Test
    public void volumeKeysChangeTheSpeedWhileAnimating() {
        speed(1);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // From speed 1, one UP press gives 3600, and two DOWN presses from there reach -3600, so
        // the scale can go negative.
        assertEquals(3600, ZodiaComputeService.timeScale);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(-3600, ZodiaComputeService.timeScale);
    }
}
