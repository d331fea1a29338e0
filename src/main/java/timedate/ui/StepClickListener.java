/*
 * Steps the service's shared date by the step chosen in preferences and sends the new date to the
 * service. It then strips the date extra from the reused intent.
 */
package timedate.ui;

import android.view.View;

import app.billing.AstroTime;
import app.filter.AppPreferences;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.time.remoteView;

import java.util.Date;

public final class StepClickListener implements View.OnClickListener
{
    public final remoteView view;

    public StepClickListener(remoteView v)
    {
        view = v;
    }

        @Override
        public final void onClick(View v)
        {
            String timeGap = AppPreferences.getStringSetting("transit_time_step");

            Date selectedDate = ZodiaComputeService.getSharedDate();

            // The preference string and the true flag go unchanged to AstroTime.stepDate, which
            // computes the new date.
            Date date = AstroTime.stepDate(selectedDate, true, timeGap);
            view.requireContext().startService(
                    view.serviceIntent.putExtra("com.pelnedor.AstroTab.services.DateExtra", date));
            // Removing the extra after sending means later sends through view.serviceIntent, such
            // as a speed change, do not carry this date again.
            view.serviceIntent.removeExtra("com.pelnedor.AstroTab.services.DateExtra");
        }
}
