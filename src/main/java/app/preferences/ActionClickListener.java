/*
 * Handles two click actions chosen by an integer code. Code 0 checks the inputs of the composite
 * edit screen, builds the new planet and sends it back in a local broadcast. Any other code opens
 * the end-date picker of a date range view. The target is cast to the type that matches the code
 * on each click, so the constructor's callback must fit the code passed with it.
 */
package app.preferences;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.ui.criteria.DateRangeView;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.gui.preferences.EditCompositeActivity;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 runs the composite save flow, and any other value opens the
     * end-date picker.
     */
    public final int action;
    /**
     * Cast on each click to EditCompositeActivity or DateRangeView by action. A pair that doesn't
     * match throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                EditCompositeActivity activity = (EditCompositeActivity) this.target;
                // The name is checked before the picture, so a click reports only the first
                // missing input.
                boolean nameEmpty = activity.compositeNameField.getText().toString().equals("");
                boolean completed = false;
                if (nameEmpty) {
                    Toast.makeText(activity.getApplicationContext(), "enter a name for the new planet", Toast.LENGTH_LONG).show();
                } else if (activity.selectedPicture == null) {
                    Toast.makeText(activity.getApplicationContext(), "select a picture for the new planet", Toast.LENGTH_LONG).show();
                } else if ((activity.planet = new Planet(activity.secondary)).assignFreeNumber(activity.planetList)) {
                    activity.planet.name = activity.compositeNameField.getText().toString();
                    activity.planet.lookupKey = activity.selectedPicture;
                    // Each condition row writes its value and parent influences into the new
                    // planet's birth rules.
                    for (int i = 0; i < activity.conditionGroup.getChildCount(); i++) {
                        ((ConditionRowView) activity.conditionGroup.getChildAt(i)).setCondition(activity.planet);
                    }
                    completed = true;
                }
                // Only after success is the planet sent as the extra planet with COMPLETE_ACTION,
                // and then the activity closes.
                if (completed) {
                    Intent intent = new Intent(EditCompositeActivity.COMPLETE_ACTION);
                    intent.putExtra("planet", activity.planet);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.finish();
                }
                return;
            }
            default: {
                DateRangeView dateRange = (DateRangeView) this.target;
                // Puts the current end date into the shared calendar so the picker opens on it.
                dateRange.calendar.setTime(dateRange.endDate);
                dateRange.showDatePicker(dateRange.endDateListener);
                return;
            }
        }
    }

    public ActionClickListener(KeyEvent.Callback callback, int action) {
        this.action = action;
        this.target = callback;
    }
}
