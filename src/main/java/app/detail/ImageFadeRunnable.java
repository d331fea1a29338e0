/*
 * Swaps an image view's drawable, then animates the view's alpha to a target value over 200
 * milliseconds on an accelerating curve, using a hardware layer during the fade. Being a Runnable,
 * it can be posted to run later; the listener it sets does nothing.
 */
package app.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public final class ImageFadeRunnable implements Runnable {
    public final ImageView view;
    public final Drawable drawable;
    /**
     * Final opacity, from 0 for transparent to 1 for opaque.
     */
    public final float alpha;
    public final int duration;

    public ImageFadeRunnable(ImageView view, Drawable drawable, final float alpha) {
        this.view = view;
        this.drawable = drawable;
        this.alpha = alpha;
        this.duration = 200;
    }

    @Override
    public final void run() {
        this.view.setImageDrawable(drawable);
        ViewPropertyAnimatorListenerAdapter callback = new ViewPropertyAnimatorListenerAdapter();
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.view);
        animator.alpha(this.alpha);
        animator.setDuration(this.duration);
        View target = this.view;
        if (target != null) {
            animator.withLayer();
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setListener(callback);
    }
}
