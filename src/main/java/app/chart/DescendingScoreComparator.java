/*
 * Orders signs by dignityScore from highest to lowest, by subtracting the first sign's score from
 * the second's.
 */
package app.chart;

import java.util.Comparator;

import app.data.ZodiacSign;

public final class DescendingScoreComparator implements Comparator<ZodiacSign> {
    @Override
    public final int compare(final ZodiacSign one, final ZodiacSign other) {
        return other.dignityScore - one.dignityScore;
    }
}
