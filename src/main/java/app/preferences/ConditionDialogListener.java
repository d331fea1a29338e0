/*
 * Handles a choice in the condition dialog. It registers the fragment's planet receiver for the
 * composite-complete broadcast, then starts the fragment's intent with action cond_1 for item 0 or
 * cond_2 for item 1.
 */
package app.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;

import com.pelnedor.astrotab.gui.preferences.EditCompositeActivity;

public final class ConditionDialogListener implements DialogInterface.OnClickListener {

    public final PlanetListFragment2 fragment;

    public final void onClick(DialogInterface dialog, int which) {
        IntentFilter intentFilter = new IntentFilter(EditCompositeActivity.COMPLETE_ACTION);
        // The receiver is registered before the edit screen starts, so it is in place when that
        // screen broadcasts its saved planet.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.fragment.requireContext()).registerReceiver(this.fragment.planetReceiver, intentFilter);
        if (which != 0) {
            if (which == 1) {
                // The same intent object is reused, and setAction replaces any action left from an
                // earlier choice.
                this.fragment.intent.setAction("cond_2");
                Context context = this.fragment.requireContext();
                context.startActivity(this.fragment.intent);

           }
        } else {
            this.fragment.intent.setAction("cond_1");
            Context context = this.fragment.requireContext();
            context.startActivity(this.fragment.intent);
        }
    }

    public ConditionDialogListener(PlanetListFragment2 planetListFragment2) {
        this.fragment = planetListFragment2;
    }
}
