package app.listeners;

import android.widget.CompoundButton;

/**
 * A callback listener that's invoked when the checked state of a compound button changed
 */
public final class SharedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NameEditFragment fragment;
    public SharedSwitchListener(NameEditFragment nameEditFragment) {
        fragment = nameEditFragment;
    }

    /**
     * Copies the switch state into fragment.shared, which SaveClickListener puts on the saved
     * entry.
     */
    @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        fragment.shared = isChecked;
    }
}
