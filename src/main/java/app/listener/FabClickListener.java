/*
 * Handles clicks on the floating action button by doing nothing.
 */
package app.listener;

import android.view.View;

/**
 * Click listener of the main screen's floating action button. MainActivity always hides that
 * button, so a click has nothing to do.
 */
public final class FabClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
