/*
 * Turns the checked gender button into the integer code that GenderCriteriaView keeps: man 1,
 * woman 0, undefined -1.
 */
package app.ui.criteria;

import android.widget.RadioGroup;

import com.pelnedor.astrotab.R;

public final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
  public final GenderCriteriaView owner;

  public GenderCheckListener(GenderCriteriaView owner) {
    this.owner = owner;
  }

  @Override
  public final void onCheckedChanged(RadioGroup genderGroup, int checkedId) {
    if (checkedId == R.id.radioUndef) {
      owner.gender = -1;
    }
    else if (checkedId == R.id.radioMan) {
      owner.gender = 1;
    }
    else if (checkedId == R.id.radioWoman) {
      owner.gender = 0;
    }
    else {
      owner.gender = -1;
    }
  }
}
