/*
 * Compound LinearLayout that inflates text_aspect_view as its single child.
 */
package com.pelnedor.astrotab.gui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnedor.astrotab.R;

/**
 * View for displaying text aspect data.
 *
 */
public class TextAspectView extends LinearLayout {

    public TextView aspectText;

    public TextAspectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater is passed this as the parent for layout params but does not attach. addView
        // then adds the child once.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // init view
        addView(inflater.inflate(R.layout.text_aspect_view, this, false));
    }
}
