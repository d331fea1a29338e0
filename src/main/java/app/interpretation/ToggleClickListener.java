package app.interpretation;

import android.view.KeyEvent;
import android.view.View;

import app.location.ManualLocationDialog;

import com.pelnedor.astrotab.gui.interpretation.InterpretationEditorActivity;

public final class ToggleClickListener implements View.OnClickListener {
	public final int action;
	public final KeyEvent.Callback target;

	public ToggleClickListener(KeyEvent.Callback activity, int action) {
		this.action = action;
		this.target = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			// Action 0 expects an InterpretationEditorActivity target; any other action expects a
			// ManualLocationDialog.
			case 0: {
				InterpretationEditorActivity.performSuperBackPressed((InterpretationEditorActivity) target);
				break;
			}
			default: {
				ManualLocationDialog dialog = (ManualLocationDialog) target;
				if (dialog.eastWestButton.getText().equals("E")) {
					dialog.eastWestButton.setText("W");
				} else {
					dialog.eastWestButton.setText("E");
				}
				// The label and the sign of longitude flip together so they stay in step, for
				// example 2.3 becomes -2.3. The listener is then given the new value.
				dialog.longitude = -dialog.longitude;
				dialog.listener.onLocationChanged(dialog.calendar, dialog.latitude, dialog.longitude);
				break;
			}
		}
	}
}
