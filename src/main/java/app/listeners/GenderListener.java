/*
 * Stores the chosen gender radio button in the name edit dialog's male flag, which is saved as
 * female = !male. An id matching neither button leaves the flag as it was.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.pelnedor.astrotab.R;

/** Listens for changes of {@link android.widget.RadioGroup} for gender
 */
public final class GenderListener implements RadioGroup.OnCheckedChangeListener {
    public final NameEditFragment fragment;
    public GenderListener(NameEditFragment nameEditFragment) {
        fragment = nameEditFragment;
    }

    @Override public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_man) {
            fragment.male = true;
        }
        else if (checkedId == R.id.radio_woman) {
            fragment.male = false;
        }
    }
}
