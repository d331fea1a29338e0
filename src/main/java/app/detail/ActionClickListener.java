/*
 * Dispatches a click to one of three actions chosen by the index given at construction: showing a
 * section's color picker, starting a location search, or starting the compute service with the
 * speed factor one step below the current one. The target must be of the type its action casts to,
 * or the click throws ClassCastException.
 */
package app.detail;

import android.view.View;

import app.location.GeoNamesPicker;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.time.remoteView;

/**
 * Click listener that dispatches on an action index to the
 * object it was created with.
 */
public final class ActionClickListener implements View.OnClickListener
{
   public final Object target;
   public final int actionType;

   public ActionClickListener(int action, Object targetView)
   {
      actionType = action;
      target = targetView;
   }

   @Override
   public final void onClick(View view)
   {
      switch (actionType)
      {
         case 0:
            AspectDetailSection section = (AspectDetailSection)target;
            section.colorPickerDialog.show();
            break;
         case 1:
            GeoNamesPicker picker = (GeoNamesPicker)target;
            // An empty search field starts no search task.
            if (!picker.searchField.getText().toString().isEmpty())
            {
               picker.new LocationSearchTask().execute();
            }
            break;
         default:
            remoteView remote = (remoteView)target;
            // Example: if findSpeedIndex returns 3 the service gets speedFactors[2]; an index of 0
            // or less sends 1 instead.
            int currentSpeedIndex = ZodiaComputeService.findSpeedIndex();
            // check if we have a previous speed
            int desiredSpeed = currentSpeedIndex > 0 ? ZodiaComputeService.speedFactors[currentSpeedIndex - 1] : 1;
            remote.requireContext().startService(remote.serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", desiredSpeed));
            break;
      }
   }
}
