/*
 * Orders computed points ascending by time in milliseconds, comparing longs so that large gaps
 * cannot overflow.
 */
package app.data;

import java.util.Comparator;

public final class ComputedPointTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((ComputedPoint) obj).time.getTime(), ((ComputedPoint) obj2).time.getTime());
    }
}
