/*
 * Builds one aspect for each planet pairing under each aspect template whose maximum orb is above
 * zero, then starts the compute service. In natal mode the builder's primary planets are paired
 * with themselves and checked by addValid against primaryAspectList; in transit mode planets from
 * the builder returned by getBuilder(false) are paired with the primary planets and go through
 * addUnique into secondaryAspectList. Each add runs under the builder's lock and is abandoned once
 * builder.aspectTask no longer points at the running thread. Accepted aspects bump the shared
 * counter and then observe both of their planets.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.AbstractCollection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the aspects between two lists of planets from the builder's aspect
 * templates, then restarts the compute service.
 */
public final class AspectCreator implements Runnable {

    /**
     * Shared with the rebuild that owns it; run() locks this object while adding to its aspect
     * lists.
     */
    public final ZodiaCompute.ComputeBuilder builder;
    public final boolean transit;
    /**
     * Shared with the caller and incremented once per accepted aspect; it is never reset here.
     */
    public final AtomicInteger counter;

    public AspectCreator(ZodiaCompute.ComputeBuilder builder, boolean transit, AtomicInteger counter) {
        this.builder = builder;
        this.transit = transit;
        this.counter = counter;
    }

    @Override
    public void run() {

        // Both loops iterate over fresh PlanetList copies, so later changes to the builders' own
        // planet lists do not disturb the iteration.
        final PlanetList planets = new PlanetList(builder.primaryResult.getPlanets());
        final PlanetList otherPlanets;
        if (!transit) {
            otherPlanets = new PlanetList(builder.primaryResult.getPlanets());
        } else {
            otherPlanets = new PlanetList(ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(false));
        }

        final AbstractCollection<Aspect> templates;
        if (!transit) {
            templates = builder.primaryAspectConfig;
        } else {
            templates = builder.secondaryAspectConfig;
        }

        Log.i("ZodiaCompute.Builder", "### Running creation of " + templates.size() + " aspects over "
                + otherPlanets.size() + " planets ###");

        for (Aspect template : templates) {
            // Templates with a maximum orb of zero or below produce no aspects at all.
            if (template.maxOrb > 0) {
                // Both orders of a pair are offered, and in natal mode so is each planet with
                // itself; addValid alone decides which are kept.
                for (Planet first : otherPlanets) {
                    for (Planet second : planets) {
                        final Context context = builder.context;
                        // A new object is built for every pair because an accepted one is stored
                        // in the list and registered as an observer.
                        final Aspect aspect = new Aspect(template.type, context, transit);
                        aspect.firstPlanet = first;
                        aspect.secondPlanet = second;
                        aspect.maxOrb = template.maxOrb;
                        aspect.color = template.getColor();

                        boolean accepted = false;
                        // Holding the builder's lock makes the staleness check and the add one
                        // step relative to a rebuild that clears the lists.
                        synchronized (builder) {
                        // a newer rebuild has cleared the lists: this one's aspects are stale
                        if (builder.aspectTask != Thread.currentThread()) return;
                        if (!transit) {
                            // The counter moves only when the add reports true, so it counts
                            // stored aspects, not attempts.
                            if (builder.primaryAspectList.addValid(aspect)) {
                                counter.getAndIncrement();
                                accepted = true;
                            }
                        } else {
                            if (builder.secondaryAspectList.addUnique(aspect)) {
                                counter.getAndIncrement();
                                accepted = true;
                            }
                        }
                        }

                        // a rejected aspect is dropped, so it must not observe the planets
                        if (!accepted) continue;
                        // Observer registration happens after the lock is released, and only for
                        // aspects that were stored.
                        aspect.firstPlanet.addObserver(aspect);
                        aspect.secondPlanet.addObserver(aspect);
                    }
                }
            }
        }

        // A failure to start the service is logged, not rethrown, so run() still returns normally
        // after the aspects are built.
        try {
            final Context context = builder.context;
            final Intent intent = new Intent(context, ZodiaComputeService.class);
            builder.context.startService(intent);
        } catch (Exception e) {
            Log.w("ZodiaCompute.Builder", "cannot relaunch ZodiaComputeService", e);
        }
    }
}
