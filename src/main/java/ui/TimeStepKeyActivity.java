/*
 * Maps hardware keys to app actions once the key event time is at least 1000 ms. The volume keys
 * change the animation speed while the compute service is animating. Otherwise they step the
 * shared date forward or back by the "transit_time_step" setting. The result goes as an extra to
 * the compute service. The search key opens the search list or a subscription prompt. Handled keys
 * return true; all others go to the superclass.
 */
package ui;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.search.SearchListActivity;

import activity.BaseActivity;

import app.billing.AstroTime;
import app.billing.SubscriptionManager;

import app.filter.AppPreferences;

public class TimeStepKeyActivity extends BaseActivity {
	/// <summary>
	/// Handles key-down events: the volume keys step the date or the animation speed,
	/// the search key opens the search list.
	/// </summary>
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent evt) {
		AppPreferences sp = AppPreferences.getInstance(this);
		String timeStep = sp.getStringSetting("transit_time_step");

		// The event time is in milliseconds of system uptime.
		long shortcutStart = evt.getEventTime();
		final long VolumeInactivityInterval = 1000; // 1000 ms: consider volume
													// key inactivity interval
													// to be 1 s
		Intent intent = new Intent(this, ZodiaComputeService.class);

		// Events stamped before 1000 ms fall through to the superclass unhandled.
		if (shortcutStart >= VolumeInactivityInterval) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (ZodiaComputeService.animating) {
					int speedIndex = ZodiaComputeService.findSpeedIndex();

					// An index of 8 or more resets to factor 1; otherwise the next factor is used,
					// for example index 3 gives speedFactors[4].
					intent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", (speedIndex >= 8)
							? 1 /* 1x */
							: ZodiaComputeService.speedFactors[speedIndex + 1]);

					startService(intent);
				} else {
					java.util.Date date = AstroTime.stepDate(ZodiaComputeService.getSharedDate(), true /* forward */, timeStep);

					intent.putExtra("com.pelnedor.AstroTab.services.DateExtra", date);
					startService(intent);
				}
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (ZodiaComputeService.animating) {
					int speedIndex = ZodiaComputeService.findSpeedIndex();

					// An index of 0 or below resets to factor 1; otherwise the previous factor is
					// used.
					intent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", (speedIndex <= 0) ? 1 : ZodiaComputeService.speedFactors[speedIndex - 1]);

					startService(intent);
				} else {
					java.util.Date date = AstroTime.stepDate(ZodiaComputeService.getSharedDate(), false /* forward */, timeStep);

					intent.putExtra("com.pelnedor.AstroTab.services.DateExtra", date);
					startService(intent);
				}
				return true;

			case KeyEvent.KEYCODE_SEARCH:
				// Without access level 2, a SubscriptionManager with 5 is created instead of
				// opening the search list.
				if (!SubscriptionManager.hasAccess(this, 2)) {
					new SubscriptionManager(this, 5);
				} else {
					Intent nextIntent = new Intent(this, SearchListActivity.class);
					startActivity(nextIntent);
				}

				return true;
			}
		}

		return super.onKeyDown(keyCode, evt);
	}
}
