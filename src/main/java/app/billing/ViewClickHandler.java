/*
 * Routes a click to one of three actions chosen by kind, and each action casts target to the type
 * its kind expects. Kind 0 expects a LocationPermissionHelper and kind 1 an
 * InterpretationTextFragment. Kind 2 and any other value expect a remoteView. A target of another
 * type fails with a ClassCastException when clicked.
 */
package app.billing;

import android.Manifest;
import android.view.View;

import app.interpretation.InterpretationFragment;
import app.interpretation.InterpretationTextFragment;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.time.remoteView;

public final class ViewClickHandler implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                androidx.core.app.ActivityCompat.requestPermissions(((LocationPermissionHelper) this.target).activity, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                break;
            case 1:
                InterpretationTextFragment frag = (InterpretationTextFragment) this.target;
                // The fragment is marked as showing default text before its parent
                // InterpretationFragment selects the text by id.
                frag.isDefaultText = true;
                ((InterpretationFragment) frag.getParentFragment()).selectText(frag.interpretation.textId);
                break;
            case 2:
            default:
                // switch to the next speed factor, back to 1 after the last one
                remoteView t = (remoteView) this.target;
                int speed_index = ZodiaComputeService.findSpeedIndex();
                // Example: index 3 picks speedFactors[4], and index 8 or above goes back to 1. The
                // index read here is at most 8, so speedFactors needs at least nine entries.
                int newSpeed = (speed_index<8)? ZodiaComputeService.speedFactors[speed_index+1] : 1;
                // putExtra changes the remoteView's service intent itself, so the new speed stays
                // in it for later starts.
                t.requireContext().startService(t.serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", newSpeed));
                break;
        }
    }
}
