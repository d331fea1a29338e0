/*
 * Shows a three-button gender picker and holds the choice as a code in gender: 1, 0 or -1 for
 * undefined. GenderCheckListener writes the code, and getCriteria hands it to SearchEditFragment;
 * the constructor restores a saved code only from type 1 criteria.
 */
package app.ui.criteria;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import app.filter.Criteria;

import com.pelnedor.astrotab.R;

public final class GenderCriteriaView extends FrameLayout {
  public final RadioGroup genderGroup;
  public int gender;

  public GenderCriteriaView(Context context, Criteria criteria) {
    super(context);
    this.gender = -1;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.search_edit_gender, this, true);
    genderGroup = findViewById(R.id.genderGroup);
    // The listener is attached before the restore below, so the check() in setGender can fire it
    // and write the same code back.
    genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));
    if (criteria != null) {
      if (criteria.type == 1) {
        setGender(criteria.gender);
      }
    }
  }

  /**
   * Builds a new Criteria from the current code on each call; nothing is cached.
   */
  public final Criteria getCriteria() { return new Criteria(gender); }

  public final int getGender() { return gender; }

  public final void setGender(int gender) {
    this.gender = gender;
    int id;
    // Codes other than 1 and 0, e.g. 5, select the undefined button; if that fires
    // GenderCheckListener, gender becomes -1.
    switch (gender) {
      case 1:
        id = R.id.radioMan;
        break;
      case 0:
        id = R.id.radioWoman;
        break;
      default:
        id = R.id.radioUndef;
        break;
    }
    genderGroup.check(id);
  }

  /**
   * Same button mapping as setGender(int), with true giving 1 and false 0, so the undefined button
   * is never chosen here.
   */
  public final void setGender(boolean male) {
    if (male) {
      gender = 1;
    } else {
      gender = 0;
    }
    int id;
    switch (gender) {
      case 1:
        id = R.id.radioMan;
        break;
      case 0:
        id = R.id.radioWoman;
        break;
      default:
        id = R.id.radioUndef;
        break;
    }
    genderGroup.check(id);
  }
}
