/*
 * Builds a triangular grid of one chart's planets and the aspects between them for a GridView. The
 * constructor takes sorted planets and natal aspects from the compute builder that the transit
 * flag selects. It fills one ImageLayer per cell in rebuildItems and sets the column count to the
 * planet count. getView binds each cell's bitmap, color filter, alpha and, for aspect cells, the
 * deviation text. notifyDataSetChanged rebuilds the cells before the grid redraws.
 */
package app.aspect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.DisplayHelper;
import app.data.AspectList;
import app.data.PlanetList;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.ArrayList;

import ui.ImageLayer;

public final class AspectGridAdapter extends BaseAdapter {
    public final Context context;
    public final boolean hideAspectText;
    public final AspectList aspects;
    public final LayoutInflater inflater;
    /**
     * Holds one layer per cell in row-major order; after rebuildItems its size equals getCount().
     */
    public final ArrayList<ImageLayer> items = new ArrayList<>();
    public final PlanetList planets;
    public final int planetCount;

    public static final class AspectViewHolder {
        public TextView orbText;
        public ImageView iconView;
    }

    public AspectGridAdapter(GridView gridView, boolean transit, boolean hideAspectText) {
        this.context = gridView.getContext();
        this.hideAspectText = hideAspectText;
        this.inflater = LayoutInflater.from(gridView.getContext());
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(transit);
        this.planets = builder.getPlanets(true).sortedCopy(0, false);
        this.aspects = builder.getNatalAspects();
        this.planetCount = this.planets.size();
        rebuildItems();
        // This must equal planetCount, since rebuildItems lays cells out in rows of exactly that
        // width.
        gridView.setNumColumns(this.planetCount);
    }

    /**
     * A cell at index i has row i / n and column i - n*row; with n = 3, i = 5 is row 1, column 2.
     * Column 0 of rows 1 and up labels that row's planet, and the diagonal is shifted one column
     * right. Only cells below the diagonal can show an aspect, so row 0 reads empty, planet 0,
     * empty and row 2 reads planet 2, aspect(2,0), aspect(2,1).
     */
    public final void rebuildItems() {
        this.items.clear();
        for (int i = 0; i < this.planetCount * this.planetCount; i++) {
            ImageLayer imageLayer = new ImageLayer();
            int row = (int) Math.floor((float) i / this.planetCount);
            int column = i - this.planetCount * row;
            if (column == 0 && i != 0) {
                Planet planet = this.planets.get(row);
                imageLayer.index = 0;
                imageLayer.tag = planet;
                imageLayer.position = row;
                imageLayer.paint = planet.getPaint();
                imageLayer.bitmap = DisplayHelper.planetBitmap(this.context, planet);
            } else if (--column == row) {
                Planet planet = this.planets.get(row);
                imageLayer.index = 0;
                imageLayer.tag = planet;
                imageLayer.position = row;
                imageLayer.paint = planet.getPaint();
                imageLayer.bitmap = DisplayHelper.planetBitmap(this.context, planet);
            } else if (i != 0) {
                Planet planet = this.planets.get(row);
                Planet planet2 = this.planets.get(column);
                Aspect findAspect = null;
                // Only cells below the diagonal look an aspect up; cells above it, and pairs with
                // no aspect, keep a fresh layer with none of these fields set.
                if (row > column) {
                    findAspect = this.aspects.findAspect(planet, planet2);
                }
                if (findAspect != null) {
                    imageLayer.index = 1;
                    imageLayer.tag = findAspect;
                    // Index of the aspect in the list, or -1 if it is not there.
                    int position = 0;
                    // Compares by reference, so it finds the exact object findAspect returned
                    // rather than an equal one.
                    while (true) {
                        if (position >= this.aspects.size()) {
                            position = -1;
                            break;
                        }
                        if (this.aspects.getAspect(position) == findAspect) {
                            break;
                        }
                        position++;
                    }
                    imageLayer.position = position;
                    imageLayer.paint = findAspect.createPaint();
                    imageLayer.alpha = findAspect.alpha;
                    imageLayer.bitmap = DisplayHelper.aspectBitmap(this.context.getResources(), findAspect.type);
                }
            }
            this.items.add(imageLayer);
        }
    }

    @Override
    public int getCount() {
        return this.planetCount * this.planetCount;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageLayer imageLayer;
        AspectViewHolder aspectViewHolder;
        // Inflates the layout and caches its two child views in a holder only when no recycled
        // view is offered.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.aspect_grid_item, parent, false);
            aspectViewHolder = new AspectViewHolder();
            aspectViewHolder.orbText = (TextView) convertView.findViewById(R.id.aspectOrb);
            aspectViewHolder.iconView = (ImageView) convertView.findViewById(R.id.aspectIcon);
            convertView.setTag(aspectViewHolder);
        } else {
            aspectViewHolder = (AspectViewHolder) convertView.getTag();
        }
        imageLayer = this.items.get(position);
        aspectViewHolder.iconView.setImageBitmap(imageLayer.bitmap);
        boolean isAspect = true;
        if (imageLayer.paint != null) {
            aspectViewHolder.iconView.setColorFilter(imageLayer.paint.getColorFilter());
        }
        aspectViewHolder.iconView.setImageAlpha(imageLayer.alpha);
        // Index 1 marks the cells whose tag is an Aspect, and only those get deviation text.
        if (imageLayer.index != 1) {
            isAspect = false;
        }
        if (isAspect) {
            // A recycled view may come from a cell that hid it.
            aspectViewHolder.orbText.setVisibility(this.hideAspectText ? View.GONE : View.VISIBLE);
            aspectViewHolder.orbText.setText(((Aspect) imageLayer.tag).formatDeviation());
        } else {
            aspectViewHolder.orbText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Items are rebuilt before the base notification so the grid redraws from fresh layers.
        rebuildItems();
        super.notifyDataSetChanged();
    }
}
