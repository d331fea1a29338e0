/*
 * On a click, reads the time step setting and steps the compute service's shared date with it. It
 * then starts the service through the view's service intent with the new date.
 */
package com.pelnedor.astrotab.gui.time;

import android.view.View;

import app.billing.AstroTime;
import app.filter.AppPreferences;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import java.util.Date;

/**
 * The remote's "previous" button: steps the service's shared date one time step back, the
 * counterpart of timedate.ui.StepClickListener.
 */
public final class PreviousStepClickListener implements View.OnClickListener
{
    public final remoteView view;

    public PreviousStepClickListener(remoteView v)
    {
        view = v;
    }

        @Override
        public final void onClick(View v)
        {
            String timeGap = AppPreferences.getStringSetting("transit_time_step");

            // The step starts from the service's shared date, not the clock, so repeated clicks
            // keep moving back.
            Date date = AstroTime.stepDate(ZodiaComputeService.getSharedDate(), false, timeGap);
            view.requireContext().startService(
                    view.serviceIntent.putExtra("com.pelnedor.AstroTab.services.DateExtra", date));
            // The extra is removed once the start is sent, so later starts through the same shared
            // intent carry no date.
            view.serviceIntent.removeExtra("com.pelnedor.AstroTab.services.DateExtra");
        }
}
