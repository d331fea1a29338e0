/*
 * Turns touches that land outside a dialog's content view into events the dialog itself handles as
 * outside touches. The constructor records the window's left and top offsets and the scaled window
 * touch slop. onTouch shifts the content bounds by those offsets and lets any touch inside fall
 * through unhandled. It hands the dialog an adjusted copy of every other touch, and the adjustment
 * differs below Android P.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Passes touches outside a dialog's content on to the dialog as outside touches. */
public final class DialogTouchListener implements View.OnTouchListener
{
    public final Dialog dialog;
    /**
     * The window's left offset, added to the content's position to give the bounds in the
     * coordinates the touch event is tested in.
     */
    public final int left;
    public final int top;
    /**
     * Read once at construction; below Android P it sets how far past the edge the fake touch is
     * placed.
     */
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect windowBounds) {
        this.dialog = dialog;
        left = windowBounds.left;
        top = windowBounds.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View content = view.findViewById(android.R.id.content);
        // The content's right and bottom edges are its offset start plus its width and height.
        int contentLeft = content.getLeft() + left;
        int contentRight = content.getWidth() + contentLeft;
        int contentTop = content.getTop() + top;
        int contentBottom = content.getHeight() + contentTop;

        // Touches inside the content are handled normally.
        if (new RectF(contentLeft, contentTop, contentRight, contentBottom).contains(event.getX(), event.getY())) {
            return false;
        }

        // A copy is changed and sent to the dialog, so the original event given to this listener
        // stays unchanged.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // On Android P and later only an UP becomes ACTION_OUTSIDE, and other actions pass through
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Older versions get a down event placed beyond the touch slop instead.
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            // Any action becomes a DOWN at (-slop - 1, -slop - 1); with a slop of 16 that is (-17,
            // -17), just past the margin an edge test with slop allows.
            outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        // The view's click handling runs for every touch outside the content, whatever its action.
        view.performClick();
        // The dialog's answer becomes this listener's result, so a handled outside touch is
        // consumed.
        return dialog.onTouchEvent(outsideEvent);
    }
}
