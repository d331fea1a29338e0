/*
 * Records a change to a planet section's settings checkbox: it sets the section's colorChanged
 * flag and puts the checked state into entry 0 of the planet's flags.
 */
package app.detail;

import android.widget.CompoundButton;

public final class PlanetSectionCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PlanetDetailSection section;

    public PlanetSectionCheckListener(PlanetDetailSection section) {
        this.section = section;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.section.colorChanged = true;
        this.section.planet.flags.set(0, isChecked);
    }
}
