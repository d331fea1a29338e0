/*
 * Checked-change listener that LocationPreferenceFragment attaches to its daylight-saving check
 * box.
 */
package app.preferences;

import android.widget.CompoundButton;

public final class DstToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int flag = LocationPreferenceFragment.NO_FLAG;
    }

}
