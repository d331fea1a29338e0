package app.location;

import android.view.View;

import app.oblanex.AngleUtil;

public final class LongitudeFocusListener implements android.view.View.OnFocusChangeListener {
  public final ManualLocationDialog owner;
  public LongitudeFocusListener(ManualLocationDialog dialog) { owner = dialog; }

  /**
   * Recomputes on every focus change, gained or lost.
   */
  @Override
  public void onFocusChange(View view, boolean gainedFocus) {
    String lonDeg = owner.longitudeDegreesEdit.getText().toString();
    String lonMin = owner.longitudeMinutesEdit.getText().toString();
    boolean lonWest = owner.eastWestButton.getText().equals("W");
    // The fields take digits only, and the leading "0" makes an empty one count as 0; only the
    // exact text "W" counts as west.
    owner.longitude = AngleUtil.toDecimalDegrees(Integer.parseInt("0" + lonDeg), Integer.parseInt("0" + lonMin), lonWest);
  }
}
