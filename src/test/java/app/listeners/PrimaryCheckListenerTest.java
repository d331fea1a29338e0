/*
 * Tests the rules of the primary and secondary check boxes in the name list. Each test seeds names
 * through NameListHost.start and clicks boxes through click, which first moves the clock 700 ms
 * forward. After each click it checks the box state, the latest toast, AstroMode's mode, the names
 * held by the two ComputeBuilders and the selected columns in names.db. The clicks within one test
 * depend on each other's order, because each click acts on the selections left by the ones before.
 */
package app.listeners;

import static app.listeners.NameListHost.idle;
import static app.listeners.NameListHost.person;
import static app.listeners.NameListHost.popup;
import static app.listeners.NameListHost.row;
import static app.listeners.NameListHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.billing.AstroMode;

/** The selection rules of the primary and secondary check boxes, and what they tell the mode and the compute service. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryCheckListenerTest {

    /** Clicks a row's check box (primary or secondary) some time after the previous click; returns it as the list then shows it. */
    static CheckBox click(NameListFragment list, String name, int box) {
        // 700 ms puts the click past the 600 ms window within which a change is undone, as the
        // quick click in compositeDecidesHowManyNamesAColumnHolds shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        row(list, "", name).findViewById(box).performClick();
        idle();
        // The row is looked up again after the click, because the list may have rebuilt its views.
        return row(list, "", name).findViewById(box);
    }

    @Test
    public void aSecondaryNeedsAPrimaryAndTheLastPrimaryStays() {
        NameListFragment list = NameListHost.start(person("Anna", true, 1980, 0, 0), person("Bob", false, 1975, 0, 0));
        // A secondary with no primary is refused: the box stays unchecked, a toast explains why,
        // and neither column changes.
        assertFalse(click(list, "Bob", R.id.row_secondary).isChecked());
        assertEquals(list.getString(R.string.error_select_secondary), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna|0|0", "Bob|0|0"), rows("primary_selected, secondary_selected"));

        // Anna's chart: natal mode, and the primary chart is hers
        assertTrue(click(list, "Anna", R.id.row_primary).isChecked());
        assertEquals(1, AstroMode.instance.getMode());
        // getBuilder(false) holds the primary names and getBuilder(true) holds the secondary ones.
        assertEquals("Anna", ComputeBuilder.getBuilder(false).names.joinNames());
        // Bob on top of it: synastry
        assertTrue(click(list, "Bob", R.id.row_secondary).isChecked());
        assertEquals(3, AstroMode.instance.getMode());
        assertEquals("Bob", ComputeBuilder.getBuilder(true).names.joinNames());
        assertEquals(Arrays.asList("Anna|1|0", "Bob|0|1"), rows("primary_selected, secondary_selected"));

        // Anna cannot go while Bob is a secondary
        assertTrue(click(list, "Anna", R.id.row_primary).isChecked());
        assertEquals(list.getString(R.string.error_select_primary), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna|1|0", "Bob|0|1"), rows("primary_selected, secondary_selected"));
        // without Bob, back to natal; then nothing selected: the sky map
        assertFalse(click(list, "Bob", R.id.row_secondary).isChecked());
        assertEquals(1, AstroMode.instance.getMode());
        assertFalse(click(list, "Anna", R.id.row_primary).isChecked());
        assertEquals(0, AstroMode.instance.getMode());
        assertEquals(Arrays.asList("Anna|0|0", "Bob|0|0"), rows("primary_selected, secondary_selected"));
    }

    @Test
    public void compositeDecidesHowManyNamesAColumnHolds() {
        NameListFragment list = NameListHost.start(person("Anna", true, 1980, 0, 0), person("Bob", false, 1975, 0, 0), person("Carl", false, 2001, 0, 0));
        // Anna is a primary first, so a secondary on Carl would be allowed and the quick click can
        // be refused only for its timing.
        click(list, "Anna", R.id.row_primary);
        // a change within 600 ms of the previous one is undone
        CheckBox quick = row(list, "", "Carl").findViewById(R.id.row_secondary);
        // No idleFor comes before this click, so it falls within 600 ms of Anna's click and is
        // reverted.
        quick.performClick();
        assertFalse(quick.isChecked());
        // composite off: one name per column, Bob replaces Anna
        click(list, "Bob", R.id.row_primary);
        assertEquals(Arrays.asList("Anna|0", "Bob|1", "Carl|0"), rows("primary_selected"));
        click(list, "Carl", R.id.row_secondary);
        // Forgets the services started so far, so the next check sees only the start that the
        // composite click caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // composite on: Anna joins Bob, and the two charts are computed by the service
        popup(list, R.string.menu_enable_composite);
        assertTrue(list.composite);
        click(list, "Anna", R.id.row_primary);
        assertEquals(Arrays.asList("Anna|1", "Bob|1", "Carl|0"), rows("primary_selected"));
        assertEquals("Anna, Bob", ComputeBuilder.getBuilder(false).names.joinNames());
        // With composite on and two primaries, the click starts ZodiaComputeService.
        assertEquals(ZodiaComputeService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        popup(list, R.string.menu_disable_composite);
        assertFalse(list.composite);
        // Turning composite off starts no further service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aCheckStoresOnlyTheRowOfThatExactName() {
        // Two names that differ only in case: the click must mark only the row spelled exactly
        // "Anna".
        NameListFragment list = NameListHost.start(person("Anna", true, 1980, 0, 0), person("ANNA", true, 1960, 0, 0));
        click(list, "Anna", R.id.row_primary);
        assertEquals(Arrays.asList("ANNA|0", "Anna|1"), rows("primary_selected"));
    }
}
