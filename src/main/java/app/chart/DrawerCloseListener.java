/*
 * Swaps the activity's toggle button image to the collapse icon each time the sliding drawer
 * closes.
 */
package app.chart;

import android.widget.SlidingDrawer;

import com.pelnedor.astrotab.R;

public final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
    /**
     * Activity whose toggleButton is updated; set once in the constructor.
     */
    public final MainSlidingActivity activity;
    
    @Override public final void onDrawerClosed() {
        this.activity.toggleButton.setImageResource(R.drawable.ic_media_group_collapse);
    }
    
    //***** INTERNALS ******************************************************
    public DrawerCloseListener(final MainSlidingActivity activity) {
        this.activity = activity;
    }
}
