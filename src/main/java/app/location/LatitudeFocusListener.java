package app.location;

import android.view.View;

import app.oblanex.AngleUtil;

public final class LatitudeFocusListener implements android.view.View.OnFocusChangeListener {
  public final ManualLocationDialog owner;
  public LatitudeFocusListener(ManualLocationDialog dialog) { owner = dialog; }

  /**
   * Recomputes on every focus change, gained or lost.
   */
  @Override
  public void onFocusChange(View view, boolean gainedFocus) {
    String latDeg = owner.latitudeDegreesEdit.getText().toString();
    String latMin = owner.latitudeMinutesEdit.getText().toString();
    boolean latSouth = owner.northSouthButton.getText().equals("S");
    // parseInt throws NumberFormatException on empty or non-numeric text; only the exact text "S"
    // counts as south.
    owner.latitude = AngleUtil.toDecimalDegrees(Integer.parseInt(latDeg), Integer.parseInt(latMin), latSouth);
  }
}
