/*
 * Toggles animation in the compute service. It reads the service's static animating flag and sends
 * a speed extra of 0 to pause or 1 to play, and sets the button icon and label to match.
 */
package timedate.ui;

import android.view.View;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.time.remoteView;

public final class PlayPauseClickListener implements View.OnClickListener
{
    public final remoteView view;

    public PlayPauseClickListener(remoteView v)
    {
        view = v;
    }

    @Override
    public final void onClick(View v)
    {
        // The flag is not changed here, so which branch the next click takes depends on the state
        // the service holds.
        if (ZodiaComputeService.animating)
        {
            view.playButton.setImageResource(R.drawable.ic_media_play);
            view.playText.setText("Paused");
            view.requireContext().startService(
                    view.serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 0));
        }
        else
        {
            view.playButton.setImageResource(R.drawable.ic_media_pause);
            view.playText.setText("playing");
            view.requireContext().startService(
                    view.serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 1));
        }
    }
}
