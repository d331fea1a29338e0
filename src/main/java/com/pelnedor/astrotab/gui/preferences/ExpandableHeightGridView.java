/*
 * With expanded off, it measures exactly like a GridView. With it on, onMeasure lays out every row
 * and writes the measured height into the layout params, so the enclosing scrolling parent does
 * the scrolling.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, takes the full height of its content, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Read only in onMeasure; setExpanded does not request a layout, so a change shows at the next
     * measure pass.
     */
    public boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest height a measure spec can carry, so every row is laid out.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Storing the height in the layout params keeps the full height when the parent
            // measures this view again.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
