/*
 * Draws the zodiac wheel with pinch zoom, drag panning and tap selection on top of
 * ZodiacWheelView. A long press toggles zoomMode, and only in that mode do pinches rescale the
 * view and drags move offsetX/offsetY. onDraw translates by the offsets, scales about the last
 * pinch focus and records the visible chart area in viewBounds. A confirmed single tap runs the
 * same transform in reverse to find the tapped planet, sign or house and passes it to
 * setSelection. Zoom, pan, focus and selection are kept in a Bundle across state save and restore.
 */
package com.pelnedor.astrotab.gui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

import app.chart.ZodiacWheelView;

import app.billing.SubscriptionManager;

import app.data.ZodiacSign;

import java.io.Serializable;

public class SkymapView extends ZodiacWheelView {

    /**
     * The offset for zooming actions etc.
     */
    public float offsetX, offsetY;
    /**
     * Pivot of the zoom, taken from the latest pinch. Both stay 0 until a pinch happens, so
     * scaling pivots at the top-left corner. onDraw and onSingleTapConfirmed both use these
     * values, so the forward and inverse transforms always agree.
     */
    private float focusX, focusY;

    private static final int ZERO_VALUE = 0;

    /**
     * ID of the pointer which we track during a drag-gesture.
     */
    private int activePointerId;

    /**
     * Contains the x/y values of the last touch.
     */
    private float touchX, touchY;

    /**
     * current selection (planet, sign or house)
     */
    private Object selectedObject;
    /**
     * Toggled by performLongClick. It lets pinch and drag gestures through and makes onDraw apply
     * the offsets even at zoom 1.
     */
    boolean zoomMode = false;
    /**
     * Set once a move goes past 2 px and cleared on pointer up, up or cancel. While it is set, a
     * long press cannot toggle zoomMode.
     */
    boolean isDragging = false;

    /**
     * The detector for the pinch/scale gesture.
     */
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SkymapView(Context context, AttributeSet attribs) {
        super(context, attribs);

        // create the pinch/zoom gesture scale detector
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Supplies the double-tap reset and the confirmed single tap used for hit testing.
        gestureDetector = new GestureDetector(context, new GestureListener(), null, true);

        setTag("SkymapView");
    }

    /**
     * Returns a snapshot of the current view
     *
     * @return bitmap of the current view
     */
    public final Bitmap getBitmap() {
        // Before measurement the size is 0, so the method returns null instead of creating an
        // empty bitmap.
        int w = getMeasuredWidth(), h = getMeasuredHeight();

        if ((h > 0) && (w > 0)) {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);

            // Fill this bitmap with transparent pixels
            canvas.drawColor(0);
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(canvas);
            return bmp;

        } else return null;
    }

    public final boolean getZoomMode() {
        return zoomMode;
    }

    /**
     * The selected planet's center at the previous draw. A value of -1 means there is no earlier
     * center, so the next frame does not shift the view.
     */
    private int lastCenterX = -1, lastCenterY = -1;

    @Override
    public final void onDraw(Canvas canvas) {
        // Keeps the selected planet at the same place on screen. If its bounds center moved since
        // the last frame, the offset changes by that distance times zoom. For example, at zoom 2 a
        // center moving from x 100 to x 90 adds 20 to offsetX.
        if (selectedPlanet != null) {
            if(selectedPlanet.visible) {
                if (lastCenterX != -1 && lastCenterY != -1) {
                    offsetX += (lastCenterX - selectedPlanet.bounds.centerX()) * zoom;
                    offsetY += (lastCenterY - selectedPlanet.bounds.centerY()) * zoom;
                }
            }
            if (selectedPlanet.bounds != null) {
                lastCenterX = selectedPlanet.bounds.centerX();
                lastCenterY = selectedPlanet.bounds.centerY();
            }
        }
        canvas.save();
        // The stored offsets are used only in zoom mode or when zoomed in. Otherwise they are kept
        // but not drawn.
        boolean panned = (zoomMode) || (zoom > 1.0);
        float panX = panned ? offsetX : 0, panY = panned ? offsetY : 0;
        if (panned) {
            // translate origin
            canvas.translate(offsetX, offsetY);
        }
        // scale
        canvas.scale(zoom, zoom, focusX, focusY);
        // Inverts the translate-then-scale to get the visible rectangle in chart coordinates: c =
        // (p - focus) / zoom - pan / zoom + focus. With width 1000, focusX 500, zoom 2 and no pan,
        // left is 250 and right is 750.
        viewBounds.set(
                (int) ((0 - focusX) / zoom - panX / zoom + focusX),
                (int) ((0 - focusY) / zoom - panY / zoom + focusY),
                (int) ((getWidth() - focusX) / zoom - panX / zoom + focusX),
                (int) ((getHeight() - focusY) / zoom - panY / zoom + focusY)
        );
        // draw image
        super.onDraw(canvas);

        // Pairs with the save above so the translate and scale do not carry over to later drawing
        // on this canvas.
        canvas.restore();
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState carries the zoom keys. Any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            zoom = bundle.getFloat("scale");
            offsetX = bundle.getFloat("posX");
            offsetY = bundle.getFloat("posY");
            focusX = bundle.getFloat("focX");
            focusY = bundle.getFloat("focY");
            selectedObject = bundle.getSerializable("currentSelection");
            setSelection(selectedObject);

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else
            super.onRestoreInstanceState(state);
    }

    /**
     * Save the current state of this class (position, view scale etc)
     */
    @Override
    protected final Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putFloat("scale", zoom);
        bundle.putFloat("posX", offsetX);
        bundle.putFloat("posY", offsetY);
        bundle.putFloat("focX", focusX);
        bundle.putFloat("focY", focusY);
        // If the selection is not null and does not implement Serializable, this cast throws
        // ClassCastException.
        bundle.putSerializable("currentSelection", (Serializable) selectedObject);
        return bundle;
    }

    /**
     * respond to scaling and drag event
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent e) {

        // The gesture detector sees every event. The scale detector sees events only in zoom mode,
        // so a pinch does nothing otherwise.
        if(gestureDetector != null) this.gestureDetector.onTouchEvent(e);
        if ((scaleDetector != null) && zoomMode) scaleDetector.onTouchEvent(e);

        float x, y;
        // The mask removes the pointer-index bits, so the switch matches on the plain action.
        int action = (e.getAction() & MotionEvent.ACTION_MASK);

        switch (action) {
            // track pointer
            case MotionEvent.ACTION_DOWN:
                touchX = e.getX();
                touchY = e.getY();
                activePointerId = e.getPointerId(0);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // allow multiple pointers through
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Reads from the action bits which pointer went up.
                int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                // If the tracked finger lifts, tracking moves to a finger that is still down. The
                // touch point is reset to that finger so the next move does not jump.
                if (e.getPointerId(pointerIndex) == activePointerId) {
                    // select new active pointer and refresh position
                    int newPointerIndex = (pointerIndex == 0 ? 1 : 0);

                    touchX = e.getX(newPointerIndex);
                    touchY = e.getY(newPointerIndex);
                    activePointerId = e.getPointerId(newPointerIndex);
                }

                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: // move

                int pi = e.findPointerIndex(activePointerId);
                x = e.getX(pi);
                y = e.getY(pi);

                // drag in zoom mode while no scaling is in progress
                if (scaleDetector != null && !scaleDetector.isInProgress()&&(zoomMode)) {
                    offsetX += (x - touchX);
                    offsetY += (y - touchY);

                    invalidate();
                }
                // A move counts as a drag only past 2 px on either axis, so small jitter does not
                // block a long press.
                if (Math.abs(x - touchX) > 2 || Math.abs(y - touchY) > 2) isDragging = true;
                // Updated on every move so each pan step adds only the latest change.
                touchX = x;
                touchY = y;
                break;

            case MotionEvent.ACTION_UP:
                // reset
                activePointerId = -1;
                isDragging = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // reset
                activePointerId = -1;
                isDragging = false;
                break;
        }
        // Passing the event to the superclass lets its long-click detection reach
        // performLongClick.
        return super.onTouchEvent(e);
    }

    @Override
    public boolean performLongClick() {
        // A long press during a pinch or a drag returns false and changes nothing.
        if (scaleDetector != null && !scaleDetector.isInProgress() && !isDragging) {
            if (SubscriptionManager.hasAccess(this.getContext(), 2)) {
                // Without that access level, zoomMode stays as it is, but the long-click listeners
                // below still run.
                zoomMode = !zoomMode;
            }
            return super.performLongClick();
        } else return false;
    }

    /**
     * The scale listener, used for handling multi-touch scaling, etc.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor multiplies the zoom, and the result is clamped to between 1 and 5.
            // For example, zoom 4 with factor 1.5 gives 6, which is clamped to 5.
            zoom *= detector.getScaleFactor();

            // don't let the object get too small or too large.
            zoom = Math.max(1.0F, Math.min(zoom, 5.0F));

            // The pivot follows the fingers on each scale event.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            invalidate();

            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap resets pan and zoom only in zoom mode.
            if (zoomMode) {
                offsetY = ZERO_VALUE;
                offsetX = ZERO_VALUE;
                zoom = 1.0F;
                invalidate();
            }
            return super.onDoubleTap(e);
        }

        /**
         * Hit testing checks primary planets first, then secondary planets, then signs, then
         * houses. The first match wins.
         */
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            Object currentSelection = null;
            // get tap coordinates
            float x = e.getX();
            float y = e.getY();

            // recalculate according to zoom and translate parameters; the pan counts only where
            // onDraw applies it
            boolean panned = (zoomMode) || (zoom > 1.0);
            // Uses the same inverse transform as viewBounds in onDraw. With a tap at x 600, focusX
            // 500, zoom 2 and offsetX 100 applied, the chart x is 100/2 - 50 + 500 = 500.
            x = (x - focusX) / zoom - (panned ? offsetX : 0) / zoom + focusX;
            y = (y - focusY) / zoom - (panned ? offsetY : 0) / zoom + focusY;

            // cycle all planets in the primary chart
            for (Planet planet : primaryChart.getPlanets()) {
                // only cycle over flagged planets
                if (planet.isFlagged()) {
                    // get bounding box
                    Rect bounds = planet.bounds;

                    // Only flagged planets with bounds can be hit. The tap point is cut to int to
                    // match Rect's integer coordinates.
                    if ((bounds != null) && bounds.contains((int) x, (int) y)) {
                        currentSelection = planet;
                        break;
                    }
                }
            }
            if (currentSelection == null) {
                // process secondary planets if appropriate
                if ((secondaryChart.builder != null) && astroMode.isDualChartMode()) {
                    // cycle all planets in the secondary chart
                    for (Planet planet : secondaryChart.getPlanets()) {
                        // only cycle over flagged planets
                        if (planet.isFlagged()) {
                            // get bounding box
                            Rect bounds = planet.bounds;
                            if ((bounds != null) && bounds.contains((int) x, (int) y)) {
                                currentSelection = planet;
                                break;
                            }
                        }
                    }
                }
            }

            // check signs
            if (currentSelection == null) {
                // A null signs or houses collection is skipped, not iterated.
                if (signs != null) {
                    for (ZodiacSign sign : signs) {
                        Rect bounds = sign.bounds;

                        if ((bounds != null) && bounds.contains((int) x, (int) y)) {
                            currentSelection = sign;
                            break;
                        }
                    }
                }
            }

            // check houses
            if (currentSelection == null) {
                if (houses != null) {
                    for (House house : houses) {
                        Rect bounds = house.bounds;

                        if ((bounds != null) && bounds.contains((int) x, (int) y)) {
                            currentSelection = house;
                            break;
                        }
                    }
                }
            }
            // A tap that hits nothing stores a null selection. Another selection has no earlier
            // center for onDraw to follow.
            if (currentSelection != selectedObject)
                lastCenterX = lastCenterY = -1;
            // A miss stores null here, which clears the selection.
            selectedObject = currentSelection;
            setSelection(selectedObject);

            return true;
        }
    }
}
