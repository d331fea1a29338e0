/*
 * Drives the house_system list preference through its real dialog under Robolectric and checks
 * that the houses read back through compute() change with it. The gap between the first two house
 * beginnings tells the systems apart: not 30 under Placidus, exactly 30 under Equal.
 */
package summary;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.oblanex.AngleUtil;

/** A settings change goes to the compute engine through the preferences' change listener. */
@RunWith(RobolectricTestRunner.class)
public class SummaryProviderTest {

    @Test
    public void aHouseSystemChangeChangesTheHouses() throws Exception {
        PreferenceFragmentCompat compute = open(GlobalSettingsActivity.class, 1, true);
        ListPreference system = (ListPreference) compute.findPreference("house_system");
        assertEquals("Placidus", system.getSummary());
        ArrayList<House> houses = compute().getHouses();
        // A 0.1 delta proves the starting system does not space the first two houses 30 degrees
        // apart.
        assertNotEquals(30, AngleUtil.normalize(houses.get(1).mBegin - houses.get(0).mBegin), 0.1);
        system.performClick();
        // The click shows the dialog through the fragment manager, so pending work is run before
        // the dialog is looked up.
        idle();
        // This is the tag PreferenceFragmentCompat gives its preference dialogs; the casts expect
        // a list dialog shown as an AlertDialog.
        ListView choices = ((AlertDialog) ((PreferenceDialogFragmentCompat) compute.getFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog()).getListView();
        // Position 5 must be the Equal entry, as the summary check that follows relies on.
        choices.performItemClick(choices.getChildAt(5), 5, 5);
        idle();
        assertEquals("Equal", system.getSummary());
        assertRestarted();
        // The houses are fetched again, not reused, so the check sees values produced after the
        // restart that assertRestarted verifies.
        houses = compute().getHouses();
        // Under Equal every house spans exactly 30 degrees, which is why a 1e-6 delta can be used
        // here.
        assertEquals(30, AngleUtil.normalize(houses.get(1).mBegin - houses.get(0).mBegin), 1e-6);
    }
}
