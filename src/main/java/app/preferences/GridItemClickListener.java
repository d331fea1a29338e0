/*
 * Handles picture choice in the composite edit grid. The tapped cell is checked and marked
 * selected, and the adapter item at that position becomes the activity's selectedPicture, which
 * ActionClickListener requires before it saves.
 */
package app.preferences;

import android.view.View;
import android.widget.AdapterView;

import com.pelnedor.astrotab.gui.preferences.EditCompositeActivity;
import com.pelnedor.astrotab.gui.preferences.ExpandableHeightGridView;

public final class GridItemClickListener implements AdapterView.OnItemClickListener {

    public final EditCompositeActivity activity;
    public final ExpandableHeightGridView grid;
    public final EditCompositeActivity.CompositeImageAdapter adapter;


    public final void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        this.grid.setItemChecked(position, true);
        v.setSelected(true);
        // Position indexes the adapter's items array directly, so the grid and the array must stay
        // in the same order.
        this.activity.selectedPicture = this.adapter.items[position];
        // Redraws the grid so the cells show the newly checked position.
        this.adapter.notifyDataSetChanged();
    }

    public GridItemClickListener(EditCompositeActivity activity, ExpandableHeightGridView expandableHeightGridView, EditCompositeActivity.CompositeImageAdapter compositeImageAdapter) {
        this.activity = activity;
        this.grid = expandableHeightGridView;
        this.adapter = compositeImageAdapter;
    }
}
