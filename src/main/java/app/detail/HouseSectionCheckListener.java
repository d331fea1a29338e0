/*
 * Records a change to a house section's settings checkbox: it marks the section dirty, so its
 * hasChanges reports true, and copies the checked state into the house's computed flag.
 */
package app.detail;

import android.widget.CompoundButton;

public final class HouseSectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final HouseSectionView section;

    public HouseSectionCheckListener(HouseSectionView section) {
        this.section = section;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.section.dirty = true;
        this.section.house.computed = isChecked;
    }
}
