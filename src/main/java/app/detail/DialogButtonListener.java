/*
 * Casts the stored host to the fragment its button type needs, so a host of the other kind throws
 * ClassCastException on click.
 */
package app.detail;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import app.filter.Criteria;
import app.ui.criteria.SearchEditFragment;

/**
 * Dialog button listener: button type 0 dismisses the aspect color dialog,
 * any other type adds a search criteria for the chosen item.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener
{
   public final int buttonType;
   public final DialogFragment host;

   public DialogButtonListener(DialogFragment fragment, int buttonKey)
   {
      buttonType = buttonKey;
      host = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which)
   {
      switch (buttonType)
      {
         case 0:
            AspectSignDialogFragment aspectSign = (AspectSignDialogFragment)host;
            aspectSign.dismiss();
            break;
         default:
            SearchEditFragment edit = (SearchEditFragment)host;
            Criteria criteria = new Criteria();
            // The clicked item index is offset by 2: item 0 gives criteria type 2, item 3 gives
            // type 5.
            criteria.setType(which + 2);
            edit.addCriteriaView(criteria);
            View focus = edit.criteriaView;
            // Scrolls to the bottom only when the criteria view's direct parent is a ScrollView.
            if (focus.getParent() instanceof ScrollView)
            {
               ((ScrollView)focus.getParent()).fullScroll(View.FOCUS_DOWN);
            }
            break;
      }
   }
}
