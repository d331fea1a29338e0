package com.pelnedor.astrotab.gui.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager for the Pager Activity.
 *
 * The goal of this view pager is to swallow exceptions during touch events.
 */
public class DetailViewPager extends ViewPager {
  public DetailViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // A disabled pager intercepts nothing, so touches go to the child views.
    if (!this.isEnabled()) {
      return false;
    }
    try {
      return super.onInterceptTouchEvent(event);
    } catch (IllegalArgumentException ex) {
      // On IllegalArgumentException the event counts as intercepted.
      return true;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // One click a touch, when the finger lifts.
    if (e.getAction() == MotionEvent.ACTION_UP) {
      performClick();
    }
    try {
      return super.onTouchEvent(e);
    } catch (IllegalArgumentException ex) {
      // On IllegalArgumentException the event counts as consumed.
      return true;
    }
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }
}
