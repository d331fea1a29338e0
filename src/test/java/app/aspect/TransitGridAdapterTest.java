/*
 * Builds the aspect grid screen over a natal sky and a set of transits, then finds the transit
 * page's adapter among the pager's children. It checks every aspect cell against the planets of
 * its row and column. Cells are laid out row by row with columnCount columns, and row 0 and column
 * 0 hold headers, so each planet list is indexed from the cell's row or column minus one. It also
 * checks that the number of aspect cells equals the builder's transit aspect count, and that a
 * recycled header view shows its orb again once it becomes an aspect cell.
 */
package app.aspect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;
import com.pelnedor.astrotab.gui.details.DetailPagerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.ImageLayer;

/** The transit page of the aspect grid (mode 2): the sky of 15 June 1990 as natal chart, that of 1 January 2000 as transits. */
@RunWith(RobolectricTestRunner.class)
public class TransitGridAdapterTest {
    @Test
    public void transitPageCrossesTransitAndNatalPlanets() throws Exception {
        DetailPagerActivityTest.sky(2);
        DetailPagerActivityTest.transits();
        AspectGridActivity activity = Robolectric.buildActivity(AspectGridActivity.class).setup().get();
        // Idling lets the pager create and attach its pages before the test looks inside them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Natal aspects|Transit aspects", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());
        TransitGridAdapter adapter = null;
        // The pager's children are the pages it currently holds, and their order need not follow
        // page index, so the transit adapter is found by its type rather than by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.aspectGrid);
            if (grid != null && grid.getAdapter() instanceof TransitGridAdapter) adapter = (TransitGridAdapter) grid.getAdapter();
        }
        int columns = adapter.columnCount, aspects = 0, first = -1;
        assertEquals(13, columns);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageLayer cell = (ImageLayer) adapter.getItem(i);
            // Example with 13 columns: cell 27 is row 27 / 13 = 2 and column 27 % 13 = 1, so it
            // must pair natalPlanets[1] with transitPlanets[0].
            if (cell.index == 2) { // row: natal planet, column: transit planet
                Aspect aspect = (Aspect) cell.tag;
                assertSame(adapter.natalPlanets.get(i / columns - 1), aspect.firstPlanet);
                assertSame(adapter.transitPlanets.get(i % columns - 1), aspect.secondPlanet);
                aspects++;
                if (first < 0) first = i;
            }
        }
        assertEquals(ZodiaCompute.ComputeBuilder.getBuilder(true).getTransitAspects().size(), aspects);
        assertTrue(aspects > 0);
        // The inner call builds the view of cell 0. Passing it as the convertView for the first
        // aspect cell checks that the orb view, unused in the corner, is shown again.
        View recycled = adapter.getView(first, adapter.getView(0, null, pager), pager); // the view of the empty corner, reused
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.aspectOrb).getVisibility());
    }
}
