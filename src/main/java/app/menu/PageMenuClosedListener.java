/*
 * Saves the page list fragment's order every time the page menu finishes closing, so edits made
 * while it was open are kept.
 */
package app.menu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.chart.MainSlidingActivity;

/**
 * Closing the page-list menu saves the edited page order, which also reaches the pager.
 */
public final class PageMenuClosedListener implements SlidingMenu.OnClosedListener {
    public final MainSlidingActivity activity;

    public PageMenuClosedListener(final MainSlidingActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClosed() {
        this.activity.pageListFragment.savePages();
    }
}
