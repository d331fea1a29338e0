// Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// which is not served: a panel laid over the activity's content that holds the menu layout, shown
// on the left (mode 0) or right (mode 1), hidden until shown. No swipe gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;

    public interface OnOpenedListener { void onOpened(); }
    public interface OnClosedListener { void onClosed(); }

    public final FrameLayout menuFrame;
    public boolean slidingEnabled = true;
    public int mode = LEFT, touchModeAbove = TOUCHMODE_MARGIN, shadowDrawable, shadowWidth, behindOffset = -1, behindWidth = -1;
    public float fadeDegree;
    public OnOpenedListener openedListener;
    public OnClosedListener closedListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuFrame = new FrameLayout(context);
        menuFrame.setBackgroundColor(Color.DKGRAY);
        menuFrame.setClickable(true);
        addView(menuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { showContent(); }
        });
    }

    /**
     * Any value other than RIGHT puts the panel on the left, whereas the library's setMode throws
     * IllegalStateException for a mode it does not know.
     */
    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
    }

    /**
     * Only the id is kept and no shadow is ever drawn, unlike the library, which draws it beside
     * the menu.
     */
    public void setShadowDrawable(int resId) { shadowDrawable = resId; }
    public void setShadowWidthRes(int resId) { shadowWidth = getResources().getDimensionPixelSize(resId); }
    public void setBehindOffsetRes(int resId) { behindOffset = getResources().getDimensionPixelSize(resId); behindWidth = -1; }
    public void setBehindWidthRes(int resId) { behindWidth = getResources().getDimensionPixelSize(resId); behindOffset = -1; }
    public void setTouchModeAbove(int mode) { touchModeAbove = mode; }
    public void setSlidingEnabled(boolean enabled) { slidingEnabled = enabled; }
    public boolean isSlidingEnabled() { return slidingEnabled; }

    /**
     * Here the degree only sets the black backdrop's alpha, so 0.5 gives 128 of 255; the library
     * instead darkens the menu as it slides.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        setBackgroundColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    /** Lays this menu over the activity's content view, whatever the slide style. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the panel, where its views can be found from the activity. */
    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) { openedListener = listener; }
    public void setOnClosedListener(OnClosedListener listener) { closedListener = listener; }

    public boolean isMenuShowing() { return getVisibility() == VISIBLE; }

    public void showMenu() { show(true); }
    public void showContent() { show(false); }

    private void show(boolean menu) {
        if (menu == isMenuShowing()) return;
        setVisibility(menu ? VISIBLE : GONE);
        if (menu && openedListener != null) openedListener.onOpened();
        if (!menu && closedListener != null) closedListener.onClosed();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menuFrame.getLayoutParams().width = behindWidth >= 0 ? Math.min(behindWidth, width)
                : behindOffset >= 0 ? Math.max(width - behindOffset, 0) : ViewGroup.LayoutParams.MATCH_PARENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
