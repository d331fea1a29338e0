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
    // The fields take digits only, and the leading "0" makes an empty one count as 0; only the
    // exact text "S" counts as south.
    owner.latitude = AngleUtil.toDecimalDegrees(Integer.parseInt("0" + latDeg), Integer.parseInt("0" + latMin), latSouth);
  }
}
