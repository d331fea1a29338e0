/*
 * Sorts Quote objects by rating, highest first; Interpretation.bestEntry uses it to pick the top
 * entry.
 */
package app.zodiac.api;

import java.util.Comparator;

public final class InterpretationRatingComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        Quote e1 = (Quote) o1;
        Quote e2 = (Quote) o2;
        return e2.rating - e1.rating;
    }
}
