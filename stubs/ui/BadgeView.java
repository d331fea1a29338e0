// Stand-in for BadgeView of the android-viewbadger library (copied into the app as ui.BadgeView),
// which is not served. Only the members OrderedPlanetView calls: a small coloured count drawn over
// the top right corner of the target view, which is wrapped in a FrameLayout for it.
package ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public final GradientDrawable badgeBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        // The badge has no fill until setBadgeBackgroundColor runs, whereas the library starts
        // with a red badge, white text and padding.
        badgeBackground.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(badgeBackground);
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(context);
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
