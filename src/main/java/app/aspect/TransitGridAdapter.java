/*
 * Builds a rectangular grid for a GridView that crosses transit planets, as columns, with natal
 * planets, as rows. The constructor takes both sorted planet lists and the transit aspects from
 * the transit compute builder. It sizes the grid with one extra header row and column, fills one
 * ImageLayer per cell in rebuildItems and sets the matching column count. getView binds each
 * cell's bitmap, color filter, alpha and, for aspect cells, the deviation text.
 * notifyDataSetChanged rebuilds cells before the grid redraws.
 */
package app.aspect;

import android.content.Context;
import android.util.Log;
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

public final class TransitGridAdapter extends BaseAdapter {
    public final Context context;
    public final boolean hideAspectText;
    public final AspectList aspects;
    public final LayoutInflater inflater;
    public final ArrayList<ImageLayer> items = new ArrayList<>();
    /**
     * Not final because it is assigned inside the try; it stays null when the natal result cannot
     * be read.
     */
    public PlanetList natalPlanets;
    public final PlanetList transitPlanets;
    public final int columnCount;
    public final int rowCount;

    public static final class TransitViewHolder {
        public TextView orbText;
        public ImageView iconView;
    }

    public TransitGridAdapter(GridView gridView, boolean hideAspectText) {
        this.context = gridView.getContext();
        this.hideAspectText = hideAspectText;
        this.inflater = LayoutInflater.from(gridView.getContext());
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(true);
        this.transitPlanets = builder.getPlanets(true).sortedCopy(0, false);
        try {
            this.natalPlanets = builder.getOppositeResult().getPlanets().sortedCopy(0, false);
        } catch (Exception e) {
            Log.e("TransitGridAdapter", "could not get natal planets");
        }
        this.aspects = builder.getTransitAspects();
        // One extra column holds the natal-planet labels in column 0.
        int size = this.transitPlanets.size() + 1;
        this.columnCount = size;
        // Without natal planets only the header row is shown.
        this.rowCount = this.natalPlanets != null ? this.natalPlanets.size() + 1 : 1;
        rebuildItems();
        gridView.setNumColumns(size);
    }

    /**
     * Rebuilds every cell row-major with width columnCount. Cell (0,0) stays empty, column 0
     * labels natal planet row-1, and row 0 labels transit planet column-1. Every other cell holds
     * the aspect, if any, between those two planets. With 3 transit planets columnCount is 4, so i
     * = 6 is row 1, column 2: natal planet 0 against transit planet 1.
     */
    public final void rebuildItems() {
        this.items.clear();
        // When natalPlanets is null, rowCount is 1, so only row 0 is visited and natalPlanets is
        // never read.
        for (int i = 0; i < this.columnCount * this.rowCount; i++) {
            ImageLayer imageLayer = new ImageLayer();
            int row = (int) Math.floor((float) i / this.columnCount);
            int column = i - this.columnCount * row;
            if (column == 0 && i != 0) {
                // Subtracts the header row so that row 1 reads natal planet 0.
                row--;
                Planet planet = this.natalPlanets.get(row);
                imageLayer.index = 0;
                imageLayer.tag = planet;
                imageLayer.position = row;
                imageLayer.paint = planet.getPaint();
                imageLayer.bitmap = DisplayHelper.planetBitmap(this.context, planet);
            } else if (row == 0 && i != 0) {
                column--;
                Planet planet = this.transitPlanets.get(column);
                imageLayer.index = 0;
                imageLayer.tag = planet;
                imageLayer.position = column;
                imageLayer.paint = planet.getPaint();
                imageLayer.bitmap = DisplayHelper.planetBitmap(this.context, planet);
            } else if (i != 0) {
                row--;
                Planet planet = this.natalPlanets.get(row);
                column--;
                Planet planet2 = this.transitPlanets.get(column);
                // The natal planet is passed first, then the transit planet, as the transit aspects hold them.
                Aspect aspect = this.aspects.findAspect(planet, planet2);
                if (aspect != null) {
                    imageLayer.index = 2;
                    imageLayer.tag = aspect;
                    // Index of the aspect in the list, or -1 if it is not there.
                    int position = 0;
                    // Compares by reference, matching the exact object findAspect returned.
                    while (true) {
                        if (position >= this.aspects.size()) {
                            position = -1;
                            break;
                        }
                        if (this.aspects.getAspect(position) == aspect) {
                            break;
                        }
                        position++;
                    }
                    imageLayer.position = position;
                    imageLayer.paint = aspect.createPaint();
                    imageLayer.alpha = aspect.alpha;
                    imageLayer.bitmap = DisplayHelper.aspectBitmap(this.context.getResources(), aspect.type);
                }
            }
            this.items.add(imageLayer);
        }
    }

    @Override
    public int getCount() {
        return this.columnCount * this.rowCount;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        TransitViewHolder transitViewHolder;
        // The holder is created once per inflated view and read back from the view's tag on reuse.
        if (view == null) {
            view = this.inflater.inflate(R.layout.aspect_grid_item, viewGroup, false);
            transitViewHolder = new TransitViewHolder();
            transitViewHolder.orbText = (TextView) view.findViewById(R.id.aspectOrb);
            transitViewHolder.iconView = (ImageView) view.findViewById(R.id.aspectIcon);
            view.setTag(transitViewHolder);
        } else {
            transitViewHolder = (TransitViewHolder) view.getTag();
        }
        ImageLayer imageLayer = this.items.get(position);
        transitViewHolder.iconView.setImageBitmap(imageLayer.bitmap);
        boolean isAspect = true;
        if (imageLayer.paint != null) {
            transitViewHolder.iconView.setColorFilter(imageLayer.paint.getColorFilter());
        }
        transitViewHolder.iconView.setImageAlpha(imageLayer.alpha);
        // Only index 2 cells carry an Aspect tag.
        if (imageLayer.index != 2) {
            isAspect = false;
        }
        if (isAspect) {
            // A recycled view may come from a cell that hid the text.
            transitViewHolder.orbText.setVisibility(this.hideAspectText ? View.GONE : View.VISIBLE);
            transitViewHolder.orbText.setText(((Aspect) imageLayer.tag).formatDeviation());
        } else {
            transitViewHolder.orbText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first keeps items in step with the redraw; the grid size stays as computed in
        // the constructor.
        rebuildItems();
        super.notifyDataSetChanged();
    }
}
