/*
 * Keeps HouseCriteriaView.exclusive in step with its inclusive/exclusive radio group by writing
 * the owner's public field directly each time the checked button changes.
 */
package app.ui.criteria;

import android.widget.RadioGroup;

import com.pelnedor.astrotab.R;

public final class ExclusiveCheckListener implements RadioGroup.OnCheckedChangeListener {
  public final HouseCriteriaView owner;

  public ExclusiveCheckListener(HouseCriteriaView owner) {
    this.owner = owner;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.InclusiveButton) {
      owner.exclusive = false;
    }
    else {
      // Any other id, such as -1 when the group is cleared, leaves exclusive false.
      owner.exclusive = (checkedId == R.id.ExclusiveButton);
    }
  }
}
