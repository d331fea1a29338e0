/*
 * JUnit class rule that starts a GeoNames server before a test class runs, publishes its address
 * in a system property, and stops the server after the class.
 */
package app.location;

import org.junit.rules.ExternalResource;

import server.GeoNamesServer;

/** Test host: as a @ClassRule, runs the GeoNames stand-in for the test class and points the program at it. */
public final class GeoNamesHost extends ExternalResource {
    public static GeoNamesServer server;

    @Override
    protected void before() throws Exception {
        server = GeoNamesServer.start(0);
        // Set after start, because the server's url is known only once it runs.
        System.setProperty("astrotab.geonames.url", server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
