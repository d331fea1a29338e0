/*
 * Starts one ApiServer before the test class and stops it afterwards, sharing it through a static
 * field so that every test and await reach the same instance. await polls a condition, alternating
 * short real sleeps with advancing the main looper's clock.
 */
package app.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Test host: as a @ClassRule, runs the stand-in web service for the test class (the program is pointed
 * at it); await waits for the work the program does with it.
 */
public final class ApiHost extends ExternalResource {
    public static ApiServer server;

    @Override
    protected void before() throws Exception {
        server = ApiServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Waits for the background work (a thread, then the main looper) until done holds, and asserts it does. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds. Each round sleeps 10 ms of real time, which lets the program's
        // background threads run, then advances the main looper by 60 ms so that delayed posts
        // come due. Once the loop ends, the condition is asserted one last time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        assertTrue(done.getAsBoolean());
    }
}
