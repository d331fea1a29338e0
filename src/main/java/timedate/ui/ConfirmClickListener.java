/*
 * Confirms the transit date dialog. On click it puts the static selectedDate on the held intent
 * under the date extra, starts the service with that intent and dismisses the fragment.
 */
package timedate.ui;

import android.content.Intent;
import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener
{
    public final TimeDateFragment fragment;
    public final Intent intent;

    public ConfirmClickListener(TimeDateFragment _fragment, Intent _intent)
    {
        fragment = _fragment;
        intent = _intent;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.requireActivity().startService(intent.putExtra(
                "com.pelnedor.AstroTab.services.DateExtra", TimeDateFragment.selectedDate));
        fragment.dismiss();
    }
}
