package app.interpretation;

import android.view.KeyEvent;
import android.view.View;

import app.location.ManualLocationDialog;

import com.pelnedor.astrotab.gui.interpretation.InterpretationEditorActivity;

public final class ActionClickListener implements View.OnClickListener {
	public final int action;
	public final KeyEvent.Callback target;

	public ActionClickListener(KeyEvent.Callback activity, int action) {
		this.action = action;
		this.target = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			// Action 0 expects an InterpretationEditorActivity target; any other action expects a
			// ManualLocationDialog.
			case 0: {
				((InterpretationEditorActivity) target).finish();
				break;
			}
			default: {
				ManualLocationDialog dialog = (ManualLocationDialog) target;
				if (dialog.northSouthButton.getText().equals("N")) {
					dialog.northSouthButton.setText("S");
				} else {
					dialog.northSouthButton.setText("N");
				}
				// The label and the sign of latitude flip together so they stay in step, for
				// example 48.5 becomes -48.5. The listener is then given the new value.
				dialog.latitude = -dialog.latitude;
				dialog.listener.onLocationChanged(dialog.calendar, dialog.latitude, dialog.longitude);
				break;
			}
		}
	}
}
