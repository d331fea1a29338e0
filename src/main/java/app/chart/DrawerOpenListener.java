/*
 * Swaps the activity's toggle button image to the expand icon each time the sliding drawer opens.
 */
package app.chart;

import android.widget.SlidingDrawer;

import com.pelnedor.astrotab.R;

public final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
    /**
     * Activity whose toggleButton is updated; set once in the constructor.
     */
    public final MainSlidingActivity activity;
    
    @Override public final void onDrawerOpened() {
        this.activity.toggleButton.setImageResource(R.drawable.ic_media_group_expand);
    }
    
    //***** INTERNALS ******************************************************
    public DrawerOpenListener(final MainSlidingActivity activity) {
        this.activity = activity;
    }
}
