/*
 * Orders signs in ascending order by the integer that singleSign() returns.
 */
package app.chart;

import java.util.Comparator;

import app.data.ZodiacSign;

public final class ValueComparator implements Comparator<ZodiacSign> {
    @Override
    public final int compare(final ZodiacSign one, final ZodiacSign other) {
        return one.singleSign() - other.singleSign();
    }
}
