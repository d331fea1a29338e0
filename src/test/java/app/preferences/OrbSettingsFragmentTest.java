/*
 * Opens the orb settings dialog on the mode settings page, cancels it once and checks that
 * computation restarts. It then reopens the dialog, finds the row of the first natal aspect and
 * drags its orb seek bar to the left end. After OK, the recomputed natal aspects must be non-empty
 * and must hold no aspect with that label.
 */
package app.preferences;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;
import com.pelnedor.astrotab.gui.preferences.ModeSettingsActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AspectList;

@RunWith(RobolectricTestRunner.class)
public class OrbSettingsFragmentTest {

    @Test
    public void anOrbSetToZeroRemovesThatAspect() throws Exception {
        PreferenceFragmentCompat page = open(ModeSettingsActivity.class, 1, true);
        OrbSettingsFragment orbs = dialog(page, "OrbPreference", OrbSettingsFragment.class);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // earlier starts
        ((AlertDialog) orbs.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertRestarted(); // a cancelled dialog starts the compute service again too
        orbs = dialog(page, "OrbPreference", OrbSettingsFragment.class);
        // The label of the first natal aspect in the current chart; peek reads the head without
        // removing it.
        String label = ComputeBuilder.getBuilder(false).getNatalAspects().peek().label;
        // The dialog's list is looked up by id 0.
        ListView rows = orbs.getDialog().findViewById(0);
        View row = null;
        // Only the rows laid out in the list are searched; if none shows the label, row stays
        // null.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.OrbText)).getText().equals(label))
                row = rows.getChildAt(i);
        // the user drags that aspect's orb to the left end
        SeekBar bar = row.findViewById(R.id.OrbSeekBar);
        long now = SystemClock.uptimeMillis();
        // Pressing and releasing at x = 0 sets the seek bar to its minimum.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1, 0));
        // At its minimum the orb reads as the "none" text.
        assertEquals(orbs.getString(R.string.pref_orb_none), ((TextView) row.findViewById(R.id.OrbValue)).getText());
        ok(orbs);
        assertRestarted();
        AspectList aspects = compute().getNatalAspects();
        // Other aspects remain, so only the zeroed one is removed.
        assertFalse(aspects.isEmpty());
        for (Aspect a : aspects)
            assertNotEquals(label, a.label);
    }
}
