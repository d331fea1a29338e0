/*
 * Handles a long press on the sky map. Without access level 2, it creates a SubscriptionManager
 * with 3 and rejects the press. Otherwise it copies the map's zoom mode into the fragment, shows
 * or hides the zoom indicator, and disables the pager and both side menus while zoom is on.
 */
package app.chart;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.main.SkyMapFragment;
import com.pelnedor.astrotab.gui.main.SkymapView;

import app.billing.SubscriptionManager;

public final class SkyMapLongClickListener implements View.OnLongClickListener {
    public final SkyMapFragment fragment;
    
    @Override public final boolean onLongClick(final View skymapView) {
        boolean accept = true;
        if(!SubscriptionManager.hasAccess(fragment.getActivity(), 2)) {
        	new SubscriptionManager(fragment.requireActivity(), 3);
            // Returning false leaves the long press unconsumed.
            accept = false;
        } else {
            // The long-pressed view is cast to SkymapView, so this listener expects to be attached
            // to one.
            fragment.zoomMode = ((SkymapView) skymapView).getZoomMode();
            fragment.zoomIndicatorView.setVisibility(fragment.zoomMode ? View.VISIBLE : View.INVISIBLE);
            ((ViewPager) fragment.requireActivity().findViewById(R.id.customViewPager)).setEnabled(!fragment.zoomMode);
            ((MainActivity) fragment.requireActivity()).leftMenu.setSlidingEnabled(!fragment.zoomMode);
            ((MainActivity) fragment.requireActivity()).rightMenu.setSlidingEnabled(!fragment.zoomMode);
        }

        return accept;
    }
    
    //***** INTERNALS ***************************************************************************
    public SkyMapLongClickListener(final SkyMapFragment fragment) {
        this.fragment = fragment;
    }
}
