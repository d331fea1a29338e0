/*
 * Shows one vertical bar per planet in a PlanetList. setData sets the title and adds an icon bar
 * for each planet. updateBarScales then sizes every bar relative to the largest accumulated value.
 * updateBarScales does nothing until setData has stored data.
 */
package com.pelnedor.astrotab.gui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;

import app.billing.AstroMode;
import app.billing.DisplayHelper;

import app.data.PlanetList;

public class VerticalBarGraphView extends LinearLayout {
    //Data
    int maxValue;
    LinearLayout barContainer;
    private PlanetList data;
    public VerticalBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // init view
        addView(inflater.inflate(R.layout.bar_graph_view, this, false));

    }

    public final void setData(PlanetList data){
        this.data = data;

        final TextView graphTitle = findViewById(R.id.barGraphTitle);
        final int chartMode = AstroMode.instance.getMode();
        // an empty list or one led by a primary planet gets the primary title
        boolean primaryData = data.size() > 0 ? !data.get(0).sidereal : true;
        // An empty list, or one whose first planet is not sidereal, gets the primary title.
        if (primaryData){
            // The title arrays are indexed by the current mode, so each array needs an entry for
            // every mode value.
            graphTitle.setText(this.getResources().getStringArray(R.array.primary_planetary_dominants)[chartMode]);
        }
        else{
            graphTitle.setText(this.getResources().getStringArray(R.array.secondary_planetary_dominants)[chartMode]);
        }
        barContainer = findViewById(R.id.barGraphContent);

        for(Planet planet : data){
            PlanetBarView barItem = new PlanetBarView(getContext());
            barItem.planet = planet;
            final ImageView image = barItem.findViewById(R.id.imageView);
            image.setImageBitmap(DisplayHelper.planetBitmap(barItem.getContext(), barItem.planet));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            barContainer.addView(barItem, params);
        }
    }
    public final void updateBarScales(){
        if(data == null) return;
        maxValue = 0;
        for (Planet planet : data) {
            // Finds the largest accumulated value, which becomes the full-scale bar.
            maxValue = Math.max(maxValue, planet.accumulated);
        }
        // When every value is 0 or below, the bars are left unchanged, which also avoids dividing
        // by zero.
        if (maxValue > 0) {
            for (int i = 0; i < barContainer.getChildCount(); i++) {
                if (barContainer.getChildAt(i) instanceof PlanetBarView) {
                    PlanetBarView barView = (PlanetBarView) barContainer.getChildAt(i);
                    final ProgressBar scaledBar = barView.findViewById(R.id.progressBar);
                    // The multiply happens before the divide so integer division keeps precision.
                    // Accumulated 30 with maximum 60 on a bar whose max is 100 gives 50.
                    final int value = barView.planet.accumulated * scaledBar.getMax() / maxValue; // recalculate scale
                    // The progress update is posted to the bar's message queue instead of being
                    // set directly.
                    scaledBar.post(() -> scaledBar.setProgress(value));
                }
            }
        }
    }

    /**
     * Each bar keeps its planet so updateBarScales can read its accumulated value.
     */
    private final class PlanetBarView extends LinearLayout{
        private Planet planet;

        public PlanetBarView(Context context) {
            super(context);

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            addView(inflater.inflate(R.layout.bar_item_view, this, false));
        }
    }
}
