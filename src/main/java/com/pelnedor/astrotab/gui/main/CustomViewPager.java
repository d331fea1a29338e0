/*
 * ViewPager whose swipe interception in landscape can be switched off through setEnabled, while
 * swiping in portrait is unaffected.
 */
package com.pelnedor.astrotab.gui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.OrientationUtils;

/**
 * ViewPager that, where required, intercepts touches only while enabled.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Portrait always defers to ViewPager. Landscape intercepts only when enabled.
        return !OrientationUtils.isLandscape(getContext()) ? super.onInterceptTouchEvent(ev) :
                super.isEnabled() && super.onInterceptTouchEvent(ev);
    }

}
