/*
 * Before each test, sets the compute service to a fixed date through a start intent, then taps
 * Goto on the aspect grid's remote control to open the timeDate dialog. Each test edits the
 * pickers on the dialog's child pages and presses one button; press runs the started services and
 * requires the dialog to be gone, then the service's currentDate is checked.
 */
package timedate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;
import com.pelnedor.astrotab.gui.time.remoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

/** The date and time dialog, opened by the Goto button of the time remote control. */
@RunWith(RobolectricTestRunner.class)
public class TimeDateFragmentTest {
    /**
     * GregorianCalendar months count from 0, so 5 is June; cancelLeavesTheDate expects exactly
     * this value back.
     */
    private final Date date = new GregorianCalendar(1990, 5, 15, 12, 0).getTime();
    private AspectGridActivity activity;
    private remoteView remote;
    private TimeDateFragment dialog;

    @Before
    public void openDialogAtADate() {
        activity = Launcher.startAspectGrid(AspectGridActivity.class);
        // The date travels as a start intent extra, so runStartedServices must follow before the
        // dialog reads it.
        activity.startService(new Intent(activity, ZodiaComputeService.class).putExtra("com.pelnedor.AstroTab.services.DateExtra", date));
        Launcher.runStartedServices();
        remote = (remoteView) activity.getSupportFragmentManager().findFragmentById(R.id.aspect_remote_control);
        remote.gotoButton.performClick();
        // The Goto click shows the dialog through a fragment transaction, so the main looper is
        // idled before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (TimeDateFragment) remote.getChildFragmentManager().findFragmentByTag("timeDate");
    }

    @After
    public void stopService() {
        Launcher.service.onDestroy(); // its clock must not tick into the next test
    }

    private View picker(int page) {
        // Page 0 holds the DatePicker and page 1 the TimePicker; each page's root is a group whose
        // first child is the picker.
        return ((ViewGroup) dialog.getChildFragmentManager().getFragments().get(page).getView()).getChildAt(0);
    }

    private void press(int button) {
        dialog.getView().findViewById(button).performClick();
        // The services started by the button run before the check, and the dialog must be
        // dismissed whichever button was pressed.
        Launcher.runStartedServices();
        assertNull(remote.getChildFragmentManager().findFragmentByTag("timeDate"));
    }

    @Test
    public void okSetsTheChosenDateAndTime() {
        ((DatePicker) picker(0)).updateDate(2001, 2, 4);
        // Month 2 is March; the expected date is built the same way, with months counting from 0.
        TimePicker time = (TimePicker) picker(1);
        time.setHour(7);
        time.setMinute(45);
        press(R.id.okButton);
        assertEquals(new GregorianCalendar(2001, 2, 4, 7, 45).getTime(), Launcher.service.currentDate);
        // The dialog must update the shared date too, not only the service's own field.
        assertEquals(Launcher.service.currentDate, ZodiaComputeService.getSharedDate());
    }

    @Test
    public void aTimeSetBeforeTheDateIsKept() {
        // Time is set before date here, so this proves a later date change keeps the hour and
        // minute already chosen.
        TimePicker time = (TimePicker) picker(1);
        time.setHour(7);
        time.setMinute(45);
        ((DatePicker) picker(0)).updateDate(2001, 2, 4);
        press(R.id.okButton);
        assertEquals(new GregorianCalendar(2001, 2, 4, 7, 45).getTime(), Launcher.service.currentDate);
    }

    @Test
    public void cancelLeavesTheDate() {
        ((DatePicker) picker(0)).updateDate(2001, 2, 4);
        // Only OK applies the pickers; cancel must leave the date set in openDialogAtADate.
        press(R.id.cancelButton);
        assertEquals(date, Launcher.service.currentDate);
    }

    @Test
    public void resetGoesToNow() {
        press(R.id.resetButton);
        // Reset goes to the current time; a one minute window allows for time passing while the
        // test runs.
        assertTrue(Math.abs(System.currentTimeMillis() - Launcher.service.currentDate.getTime()) < 60000);
    }
}
