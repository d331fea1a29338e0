/*
 * Resets the transit date to now: it stores the current time in the shared selectedDate, sends it
 * to the service in the date extra and closes the dialog.
 */
package timedate.ui;

import android.content.Intent;
import android.view.View;

import java.util.Date;

public final class ResetClickListener implements View.OnClickListener {
    public final TimeDateFragment fragment;
    public final Intent intent;

    public ResetClickListener(TimeDateFragment _fragment, Intent _intent) {
        fragment = _fragment;
        intent = _intent;
    }

    @Override
    public final void onClick(View v) {
        // Replacing the shared value means later reads of selectedDate see the reset time, not the
        // picked one.
        TimeDateFragment.selectedDate = new Date();
        fragment.requireActivity().startService(intent.putExtra(
                "com.pelnedor.AstroTab.services.DateExtra", TimeDateFragment.selectedDate));
        fragment.dismiss();
    }
}
