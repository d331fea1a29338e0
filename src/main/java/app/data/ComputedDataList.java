/*
 * Holds time-stamped points. insertSorted places each new point by time, and sortByTime sorts the
 * whole list once, until the next insertion clears the sorted flag again.
 */
package app.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class ComputedDataList extends ArrayList<ComputedPoint> {
    /**
     * True only after a successful sortByTime; each insertSorted call resets it.
     */
    public boolean sorted;

    public ComputedDataList() {
        this.sorted = false;
    }

    @Override
    public final synchronized void clear() {
        super.clear();
    }

    public final synchronized void insertSorted(Date date, float value, int status) {
        if (size() == 0) {
            add(new ComputedPoint(date, value));
            this.sorted = false;
        } else if (((ComputedPoint) get(0)).time.after(date)) {
            add(0, new ComputedPoint(date, value));
            this.sorted = false;
        } else if (((ComputedPoint) get(size() - 1)).time.before(date)) {
            add(size(), new ComputedPoint(date, value));
            this.sorted = false;
        } else {
            // Reached only when date falls between the first and last times. The scan stops at the
            // first point not earlier than date, so a new point goes before any point with an
            // equal time.
            int i2 = 0;
            while (((ComputedPoint) get(i2)).time.before(date)) {
                i2++;
            }
            add(i2, new ComputedPoint(date, value));
            this.sorted = false;
        }
    }

    public final synchronized void sortByTime() {
        if (!this.sorted) {
            try {
                Collections.sort(this, new ComputedPointTimeComparator());
                this.sorted = true;
            } catch (Exception e) {
                Log.e("ComputedDataList", "unable to time sort computed list,  clear it", e);
                super.clear();
            }
        }
    }
}
