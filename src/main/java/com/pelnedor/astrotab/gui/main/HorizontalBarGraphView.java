/*
 * Container for a horizontal bar graph that inflates bar_graph_view into itself. ChartStatFragment
 * fills its planets, barItems, barContainer and maxValue and adds one BarItemView row per sign.
 */
package com.pelnedor.astrotab.gui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.data.PlanetList;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.R;

import java.util.ArrayList;

public class HorizontalBarGraphView extends LinearLayout {

    public PlanetList planets;
    public final ArrayList<ZodiacSign> barItems = new ArrayList<>();
    public LinearLayout barContainer;
    /**
     * Highest dignity score among barItems, recomputed by ChartStatFragment.refresh and used as
     * the divisor for bar progress.
     */
    public int maxValue;

    public HorizontalBarGraphView(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the layout becomes a single child of
        // this view.
        View viewGroup = layoutInflater.inflate(R.layout.bar_graph_view, this, false);
        addView(viewGroup);
    }

    /**
     * Each row inflates bar_item_horizontal_view and holds the sign it displays. Being an inner
     * class, a row can only be created from a graph instance.
     */
    public final class BarItemView extends LinearLayout {

        public ZodiacSign signature;

        public BarItemView(Context context) {
            super(context);

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewGroup = layoutInflater.inflate(R.layout.bar_item_horizontal_view, this, false);
            addView(viewGroup);
        }
    }
}
