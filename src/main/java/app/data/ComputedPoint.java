/*
 * Pairs a date with a float value; two points are equal when their times are equal, whatever their
 * values.
 */
package app.data;

import app.billing.DisplayHelper;

import java.util.Date;

public final class ComputedPoint {
    public final Date time;
    public final float value;

    public ComputedPoint(Date time, float value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ComputedPoint) || !this.time.equals(((ComputedPoint) obj).time)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Formats as the DisplayHelper date, then "= " and the value.
        return DisplayHelper.formatDate(this.time) + "= " + this.value;
    }
}
