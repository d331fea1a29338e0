package app.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import animation.ViewAnimator;
import animation.ViewAnimators;
import listener.AnimationCallback;

/**
 * Swaps in the new drawable, then fades the view's alpha to the target over a fixed 200 ms with
 * accelerating easing.
 */
public final class ImageFadeRunnable extends AnimationCallback {
    public final ImageView view;
    public final Drawable drawable;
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
        AnimationCallback callback = new AnimationCallback();
        ViewAnimator animator = ViewAnimators.animate(this.view);
        animator.alpha(this.alpha);
        animator.setDuration(this.duration);
        // When the animator's view reference is empty, the layer step is skipped and the rest of
        // the setup still runs.
        View target = animator.viewRef.get();
        if (target != null) {
            ViewAnimator.LayerSupport.withLayer(target.animate());
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setListener(callback);
    }
}
