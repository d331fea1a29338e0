/*
 * Horizontal scroll view that reports the width of its background content.
 */
package com.pelnedor.astrotab.gui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.util.OrientationUtils;

public class ViewPagerBackground extends HorizontalScrollView {
    public ViewPagerBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getBackgroundWidth(){
        // In landscape, the first child's measured width is used. Otherwise, this view's own width
        // is used.
        if(OrientationUtils.isLandscape(this.getContext())){ // scrollview has been nested
            final View childView = getChildAt(0);
            // The value also carries measured-state flags in its high bits.
            return childView.getMeasuredWidthAndState();
        }
        else{
            return getMeasuredWidthAndState();
        }
    }
}
