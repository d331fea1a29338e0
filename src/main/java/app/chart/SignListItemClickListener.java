/*
 * Forwards a tap on a sign list row to the fragment's showDetail with the row position. The row's
 * view and id are ignored.
 */
package app.chart;

import android.view.View;
import android.widget.AdapterView;

import com.pelnedor.astrotab.gui.main.SignListFragment;

public final class SignListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Fragment whose showDetail receives the tapped position.
     */
    public final SignListFragment fragment;
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showDetail(position);
    }
    
    //***** INTERNALS ******************************************************
    public SignListItemClickListener(final SignListFragment fragment) {
        this.fragment = fragment;
    }
}
