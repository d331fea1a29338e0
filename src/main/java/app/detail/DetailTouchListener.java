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
    * Turns a touch into one click, when the finger lifts, and consumes every event.
    */
   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      if (event.getAction() == MotionEvent.ACTION_UP)
         view.performClick();
      return true;
   }
}
