/*
 * Radio listener for SignCriteriaView: ExclusiveButton sets exclusive, while InclusiveButton or
 * any other id, such as -1 when the group is cleared, clears it.
 */
package app.ui.criteria;

import android.widget.RadioGroup;

import com.pelnedor.astrotab.R;

public final class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {
  public final SignCriteriaView view;

  public ModeCheckListener(SignCriteriaView view) {
    this.view = view;
  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int i) 
  {
	  if(i == R.id.InclusiveButton)
	  {
		  this.view.exclusive = false;
	  }
	  else
	  {
		  this.view.exclusive = i == R.id.ExclusiveButton;
	  }
  }
}
