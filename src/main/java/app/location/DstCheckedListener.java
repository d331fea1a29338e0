package app.location;

import android.widget.CompoundButton;

/**
 * Listener for the DST checkbox; it leaves the date unchanged.
 */
public final class DstCheckedListener
		implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Ignores the checked state; toggling changes no date or offset.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
