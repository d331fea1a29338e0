/*
 * Keeps the two side menus exclusive and the name list current. Each time the sliding menu opens,
 * the navigation drawer is closed and the name list fragment reloaded, so names changed elsewhere
 * appear.
 */
package app.listener;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelnedor.astrotab.gui.MainActivity;

/**
 * The left (name list) menu was opened: the navigation drawer gives way to it and the list shows
 * the current names.
 */
public final class DrawerOpenedListener implements SlidingMenu.OnOpenedListener {
    public final MainActivity activity;

    public DrawerOpenedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOpened() {
        activity.drawerLayout.closeDrawer(activity.navigationView);
        activity.nameListFragment.reload();
    }
}
