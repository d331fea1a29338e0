package app.detail;

import android.view.MotionEvent;
import android.view.View;

public final class DetailTouchListener implements View.OnTouchListener
{
   public final AspectDetailSection fragment;

   public DetailTouchListener(AspectDetailSection f)
   {
      fragment = f;
   }

   /**
    * Turns every touch into a click and consumes the event.
    */
   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      view.performClick();
      return true;
   }
}
