/*
 * Runs on the container's thread once posted. For kind 1 it clears every child view of the
 * container, and for any other kind it does nothing.
 */
package v9;

import android.widget.FrameLayout;

/**
 * Posted on a banner container (kind 1, from AdsManager.loadBanner): the banner goes into the
 * container. The ads service shows nothing, so the container is left empty.
 */
public final class LayoutPostRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final FrameLayout container;

    public LayoutPostRunnable(int kind, Object owner, FrameLayout container) {
        this.kind = kind;
        this.owner = owner;
        this.container = container;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            container.removeAllViews();
        }
    }
}
