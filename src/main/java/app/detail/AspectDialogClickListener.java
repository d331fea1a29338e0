/*
 * On a dialog click, writes the color through SettingsDatabase under the grouping checked in the
 * choice list, then resets the compute builder and dismisses the dialog.
 */
package app.detail;

import android.content.DialogInterface;

import app.billing.AstroMode;
import app.names.SettingsDatabase;

import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

/**
 * Stores the picked color for the aspects or signs chosen in the dialog.
 */
public final class AspectDialogClickListener implements DialogInterface.OnClickListener
{
   public final AspectSignDialogFragment dialog;

   public AspectDialogClickListener(AspectSignDialogFragment aspectDialog)
   {
      dialog = aspectDialog;
   }

   @Override
   public final void onClick(DialogInterface diag, int which)
   {
      // The aspect and sign blocks run independently, each when its field is set; positions 0, 1
      // and 2 choose the column and value, and any other position, such as none checked, saves
      // nothing.
      if (dialog.aspect != null)
      {
         switch (dialog.choiceList.getCheckedItemPosition())
         {
            case 0:
               // Each branch opens its own SettingsDatabase with the dialog's activity as context.
               SettingsDatabase settings = new SettingsDatabase(dialog.getActivity());
               settings.updateAspectColor(dialog.aspect, "aspect_name", dialog.aspect.label);
               break;
            case 1:
               settings = new SettingsDatabase(dialog.getActivity());
               // Category 15 maps to HARMONIC, 16 to DISHARMONIC, 17 to NEUTRAL, and anything else
               // to an empty string.
               settings.updateAspectColor(dialog.aspect, "effect", dialog.aspect.category == 15 ? "HARMONIC" : dialog.aspect.category == 16 ? "DISHARMONIC" : dialog.aspect.category == 17 ? "NEUTRAL" : "");
               break;
            case 2:
               settings = new SettingsDatabase(dialog.getActivity());
               // Dashed aspects are stored as MINOR, all others as MAJOR.
               settings.updateAspectColor(dialog.aspect, "type", dialog.aspect.isDashed() ? "MINOR" : "MAJOR");
               break;
         }
      }

      if (dialog.sign != null)
      {
         switch (dialog.choiceList.getCheckedItemPosition())
         {
            case 0:
               SettingsDatabase settings = new SettingsDatabase(dialog.getActivity());
               settings.updateSignColor(dialog.sign, "element", dialog.sign.code);
               break;
            case 1:
               settings = new SettingsDatabase(dialog.getActivity());
               settings.updateSignColor(dialog.sign, "type", dialog.sign.label);
               break;
            case 2:
               settings = new SettingsDatabase(dialog.getActivity());
               settings.updateSignColor(dialog.sign, "polarity", dialog.sign.description);
               break;
         }
      }

      // The reset runs even when nothing was saved; it needs AstroMode.instance already set, since
      // its dual chart mode picks the builder.
      ZodiaCompute.ComputeBuilder computeBuilder = ZodiaCompute.ComputeBuilder.getBuilder(AstroMode.instance.isDualChartMode());
      computeBuilder.reset();
      dialog.dismiss();
   }
}
