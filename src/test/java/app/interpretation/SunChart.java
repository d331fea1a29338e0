/*
 * Shared by the interpretation tests. sun() puts AstroMode in mode 0, computes one chart on the
 * builder from getBuilder(false) and returns the planet with id 0. sign() reads from that same
 * builder's primaryResult, so it is meaningful only after sun() has run.
 */
package app.interpretation;

import android.app.Application;

import app.billing.AstroMode;

import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.GregorianCalendar;

/** Test host: the chart of 1 January 2000 12:00 (mode 0) whose Sun the interpretation tests open. */
final class SunChart {
    /** Computes the chart and returns its Sun. */
    static Planet sun(Application app) {
        AstroMode.init(app);
        AstroMode.instance.setMode(0);
        ZodiaCompute.ComputeBuilder b = ZodiaCompute.ComputeBuilder.getBuilder(false);
        b.init(app);
        b.setDefaultFlags();
        b.setLocalTime(new GregorianCalendar(2000, 0, 1, 12, 0).getTime());
        b.computeSingleChart();
        return b.getPlanets(true).findPlanetById(0);
    }

    /** The abbreviation of the Sun's sign, as the interpretations name it. */
    static String sign(Planet sun) {
        // getSignIndex selects the sign in primaryResult.signs, and the interpretations use that
        // sign's abbreviation as their type.
        return ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult.signs.get(sun.getSignIndex()).abbreviation();
    }
}
