/*
 * Opens AspectGridActivity over the chart computed by DetailPagerActivityTest.sky(0) and checks
 * the grid against that chart's natal aspects. The adapter lays out planetCount by planetCount
 * cells, and cells with layer index 1 carry an Aspect as their tag. Each such aspect must link its
 * row and column planets and be the very object the builder holds at the cell's position. Together
 * they must number as many as the builder's aspects. Tapping one aspect cell must toast its
 * description, and tapping the empty corner must add no toast.
 */
package com.pelnedor.astrotab.gui.aspect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.aspect.AspectGridAdapter;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.ImageLayer;

@RunWith(RobolectricTestRunner.class)
public class AspectGridActivityTest {
    @Test
    public void gridShowsTheChartsAspectsAndATapDescribesOne() throws Exception {
        DetailPagerActivityTest.sky(0);
        AspectGridActivity activity = Robolectric.buildActivity(AspectGridActivity.class).setup().get();
        // Lets work posted during setup run before the pager and grid are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Aspects", pager.getAdapter().getPageTitle(0).toString());
        GridView grid = activity.findViewById(R.id.aspectGrid);
        AspectGridAdapter adapter = (AspectGridAdapter) grid.getAdapter();
        int n = adapter.planetCount, aspects = 0;
        // Twelve points, matching the twelve tabs the detail pager lists for the same chart.
        assertEquals(12, n);
        for (int i = 0; i < n * n; i++) {
            ImageLayer cell = (ImageLayer) adapter.getItem(i);
            if (cell.index == 1) { // below the diagonal: the aspect of the row's planet and the column's
                Aspect aspect = (Aspect) cell.tag;
                // Cell i is row i / n and column i % n, with the column's planet taken one place
                // lower; for n = 12, cell 26 pairs planet 2 with planet 1.
                assertTrue(aspect.connects(adapter.planets.get(i / n), adapter.planets.get(i % n - 1)));
                // assertSame rather than equals: the grid must hold the builder's own aspect
                // objects, looked up by the cell's position.
                assertSame(aspect, ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().getAspect(cell.position));
                aspects++;
            }
        }
        // With every aspect cell checked, equal counts mean no aspect is missing or shown twice.
        assertEquals(ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().size(), aspects);

        for (int i = 0; i < n * n; i++)
            if (((ImageLayer) adapter.getItem(i)).index == 1) {
                // Only the first aspect cell is tapped; the break below ends the search.
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                Aspect aspect = (Aspect) ((ImageLayer) adapter.getItem(i)).tag;
                assertEquals(aspect.getDescription(activity, 1), ShadowToast.getTextOfLatestToast());
                View recycled = adapter.getView(i, adapter.getView(0, null, grid), grid); // the view of the empty corner, reused
                // A view first built for the corner must show its orb again when it is reused for
                // an aspect cell.
                assertEquals(View.VISIBLE, recycled.findViewById(R.id.aspectOrb).getVisibility());
                break;
            }
        grid.performItemClick(adapter.getView(0, null, grid), 0, 0); // the empty corner
        // Still one toast: the corner tap adds nothing to the toast from the aspect tap.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
