/*
 * Tests the time remote control fragment in the aspect grid screen's drawer. Each test opens a
 * Host screen through Launcher with the service paused at time scale 1, runs the started services
 * so that the intents the buttons send reach the compute service, and stops that service
 * afterwards. The tests check play and pause, stepping the date by one day, and walking the speed
 * factors with fast forward and rewind, reading the service's static animating and timeScale
 * fields.
 */
package com.pelnedor.astrotab.gui.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time remote control in the drawer of the aspect grid screen, with the compute service bound. */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest {
    /** Android copies a started intent at once; Robolectric keeps it, and the step buttons change it afterwards. */
    public static class Host extends AspectGridActivity {
        @Override
        public ComponentName startService(Intent service) {
            // The copy keeps the recorded intent fixed even when the caller changes its own object
            // later.
            return super.startService(new Intent(service));
        }
    }

    private remoteView remote;

    @Before
    public void openScreen() {
        // These static fields outlive a test within the JVM, so each test resets them.
        ZodiaComputeService.animating = false; // a fresh process: paused, at real-time scale
        ZodiaComputeService.timeScale = 1;
        AspectGridActivity activity = Launcher.startAspectGrid(Host.class);
        Launcher.runStartedServices();
        remote = (remoteView) activity.getSupportFragmentManager().findFragmentById(R.id.aspect_remote_control);
    }

    @After
    public void stopService() {
        Launcher.service.onDestroy(); // its clock must not tick into the next test
    }

    private void speed(int factor) {
        // The speed extra sets the factor directly, here to an end of the range.
        remote.requireContext().startService(new Intent(remote.requireContext(), ZodiaComputeService.class).putExtra("com.pelnedor.AstroTab.services.SpeedExtra", factor));
        Launcher.runStartedServices();
    }

    private void click(View button) {
        button.performClick();
        // The click only queues an intent; running the started services delivers it.
        Launcher.runStartedServices();
    }

    @Test
    public void playSwitchesBetweenRealTimeAndPause() {
        click(remote.playButton);
        assertEquals("playing", remote.playText.getText().toString());
        assertTrue(ZodiaComputeService.animating);
        assertEquals(1, ZodiaComputeService.timeScale);
        click(remote.playButton);
        assertEquals("Paused", remote.playText.getText().toString());
        assertFalse(ZodiaComputeService.animating);
    }

    @Test
    public void nextAndPreviousStepTheDateByTheTimeStep() {
        long start = ZodiaComputeService.getSharedDate().getTime();
        click(remote.nextButton);
        // One step forward adds 86,400,000 ms.
        assertEquals(start + 86400000L, Launcher.service.currentDate.getTime()); // transit_time_step "day"
        click(remote.previousButton);
        click(remote.previousButton);
        // Two steps back from start plus a day end at start minus a day, and the shared date
        // follows the service's current date.
        assertEquals(start - 86400000L, Launcher.service.currentDate.getTime());
        assertEquals(Launcher.service.currentDate, ZodiaComputeService.getSharedDate());
    }

    @Test
    public void fastForwardAndRewindWalkTheSpeedFactors() {
        click(remote.fastForwardButton); // real time (1) to an hour a step (2)
        assertTrue(ZodiaComputeService.animating);
        // Factor 2 means a time scale of 3600.
        assertEquals(3600, ZodiaComputeService.timeScale);
        click(remote.rewindButton);
        click(remote.rewindButton); // 1 to backwards, an hour a step (-2)
        assertEquals(-3600, ZodiaComputeService.timeScale);
        speed(5);
        // From factor 5 one more fast forward ends at scale 1.
        click(remote.fastForwardButton); // past the fastest back to real time
        assertEquals(1, ZodiaComputeService.timeScale);
        speed(-5);
        // From factor -5 one more rewind likewise ends at scale 1.
        click(remote.rewindButton);
        assertEquals(1, ZodiaComputeService.timeScale);
    }
}
