/*
 * Plots an aspect's trail as an androidplot XY chart, one point per trail entry, with its time in
 * milliseconds on X and its value on Y. AspectDataSet reads the view's aspect field each time the
 * plot asks for a point, so the series follows whatever Aspect is assigned at that moment. A
 * change notice reaching update triggers a redraw, and ObserverRelay passes any update it gets on
 * to its own NotifyingObservable. DayTimeFormat renders the millisecond X values as day and time.
 */
package com.pelnedor.astrotab.gui.details;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnedor.astrotab.core.zodiac.Aspect;

import java.text.ParsePosition;
import java.util.Locale;
import java.util.Observable;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYPlot;

public class AspectGraphView extends XYPlot implements java.util.Observer {

    /**
     * Formats a time in milliseconds as day/hour:minute
     */
    public static final class DayTimeFormat extends java.text.Format {
        /**
         * SimpleDateFormat uses the default time zone, so a point at 14:05 on the 3rd of a month
         * prints as "3/14:05".
         */
        public final java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("d/HH:mm", Locale.US);
        @Override
        public java.lang.StringBuffer format(
                java.lang.Object object,
                java.lang.StringBuffer buffer,
                java.text.FieldPosition field) {
            // Each value must arrive as a Number, here the epoch milliseconds from getX; any other
            // object type throws ClassCastException.
            long time = ((java.lang.Number) object).longValue();
            java.util.Date date = new java.util.Date(time);
            return f.format(date, buffer, field);
        }
        @Override
        public java.lang.Object parseObject(String str, ParsePosition pos) {
            return null;
        }
    }

    /**
     * The Dataset used by the graph view
     */
    public final class AspectDataSet implements XYSeries {
        public final ObserverRelay wrapper;
        public AspectDataSet(ObserverRelay observable) {
            wrapper = observable;
        }

        @Override
        public java.lang.String getTitle() {
            return "orb";
        }

        @Override
        public java.lang.Number getY(int i) {
            // Indices past the end of the trail plot as 0 instead of throwing. aspect must
            // be set before the plot reads the series.
            return i < aspect.getTrail().size()
                    ? (java.lang.Number) Float.valueOf(aspect.getTrail().get(i).value)
                    : Integer.valueOf(0);
        }

        @Override
        public java.lang.Number getX(int i) {
            // X is the trail point's time in epoch milliseconds, the unit DayTimeFormat expects;
            // past the end it is 0, like getY.
            return i < aspect.getTrail().size()
                    ? (java.lang.Number) Long.valueOf(aspect.getTrail().get(i).time.getTime())
                    : Integer.valueOf(0);
        }

        @Override
        public int size() {
            return aspect.getTrail().size();
        }
    }

    /**
     * Relay for the Observable events.
     */
    public final class ObserverRelay implements java.util.Observer {
        public final NotifyingObservable notifier = new NotifyingObservable();
        @Override
        public void update(Observable observable, Object o) {
            // Passes each received update on to every observer registered on notifier.
            notifier.notifyObservers();
        }
        public final class NotifyingObservable extends java.util.Observable {
            @Override
            public void notifyObservers() {
                // java.util.Observable notifies nobody unless the changed flag is set, so the flag
                // is raised on each call before delegating.
                setChanged();
                super.notifyObservers();
            }
        }
    }

    public ObserverRelay changeRelay;
    public Aspect aspect;

    public AspectGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any observed change redraws the plot, which reads the series again through
        // AspectDataSet.
        redraw();
    }

    /** The markers, opened to the detail section that moves the time marker. */
    @Override
    public java.util.List<com.androidplot.xy.XValueMarker> getXValueMarkers() {
        return super.getXValueMarkers();
    }

    @Override
    public java.util.List<com.androidplot.xy.YValueMarker> getYValueMarkers() {
        return super.getYValueMarkers();
    }
}
