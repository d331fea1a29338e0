/*
 * Picks colours on an aspect page and on a sign page, applies each through the scope dialog's
 * three rows, and reads the aspects and signs tables to see which rows took which colour. Where
 * scopes overlap, a later pick overrides an earlier one: on the aspect page Trine, then harmonic,
 * then major; on the sign page water, then cardinal, then negative. A fresh sky computation
 * afterwards must draw the strongest natal aspect and a sign in the stored colours.
 */
package app.detail;

import static app.detail.DetailSettingsTest.*;
import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.open;
import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.page;
import static com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.sky;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A colour picked on an aspect or sign page, then applied by the scope dialog (a class of its own: settings.db belongs to the first test's context). */
@RunWith(RobolectricTestRunner.class)
public class AspectSignDialogFragmentTest {
    @Test
    public void coloursOfAspectsAndSignsGoByTheirScopeToSettingsDbAndTheChart() throws Exception {
        subscribe();
        sky(0);
        DetailPagerActivity activity = open("DetailPagerActivity.ASPECT", 0).get();
        AspectDetailFragment page = page(activity, AspectDetailFragment.class);
        View swatch = page.getView().findViewById(R.id.ambilWarnaPrefWidgetView);
        pick(swatch, RED);
        assertEquals("every Trine aspect|every harmonic aspect|every major aspect|", scope(0));
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB part is compared with the
        // picked hue.
        assertEquals(RED, color(activity, "aspects", "is_transit = 0 and aspect_name = ?", "Trine") & 0xFFFFFF);
        pick(swatch, BLUE);
        scope(1);
        assertEquals(BLUE, color(activity, "aspects", "is_transit = 0 and effect = ?", "HARMONIC") & 0xFFFFFF);
        pick(swatch, GREEN);
        scope(2);
        assertEquals(GREEN, color(activity, "aspects", "is_transit = 0 and type = ?", "MAJOR") & 0xFFFFFF);

        // Recomputing the sky makes the builder load its colours again from the settings database.
        sky(0); // the next computation draws with the stored colours
        Aspect strongest = ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().getAspect(0);
        assertEquals("Moon Trine Pluto", strongest.firstPlanet.name + " " + strongest.label + " " + strongest.secondPlanet.name);
        assertEquals(GREEN, strongest.getColor() & 0xFFFFFF);
        activity = open("DetailPagerActivity.SIGN", 3).get(); // Cancer: water, cardinal, negative
        swatch = page(activity, PlanetDetailFragment2.class).getView().findViewById(R.id.ambilWarnaPrefWidgetView);
        // Read before any pick as a baseline: none of the three scopes covers this sign, so its
        // colour must end up unchanged.
        int leo = color(activity, "signs", "name = ?", "LEO"); // fire, fixed, positive: none of the scopes
        pick(swatch, RED);
        assertEquals("every water sign|every cardinal sign|every negative sign|", scope(0));
        pick(swatch, BLUE);
        scope(1);
        pick(swatch, GREEN);
        scope(2);
        // Trace: Pisces and Scorpio are water (RED) and negative, so the last pick makes them
        // GREEN. Libra and Aries are cardinal but positive, so they keep BLUE. Leo is in none of
        // the scopes.
        String[] signs = {"PISCES", "SCORPIO", "LIBRA", "ARIES", "LEO"}; // water and negative, cardinal, neither
        int[] colours = {GREEN, GREEN, BLUE, BLUE, leo & 0xFFFFFF};
        for (int i = 0; i < signs.length; i++)
            assertEquals(signs[i], colours[i], color(activity, "signs", "name = ?", signs[i]) & 0xFFFFFF);

        sky(0);
        // The sign at index 11 must carry GREEN, the colour the last pick gave to every negative
        // sign.
        assertEquals(GREEN, ZodiaCompute.ComputeBuilder.getBuilder(false).getSigns().get(11).color & 0xFFFFFF);
    }
}
