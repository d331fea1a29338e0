/*
 * Orders houses by mHouseNumber with Integer.compare, so house 1 sorts before house 12 without the
 * overflow risk of subtracting.
 */
package ordering;

import com.pelnedor.astrotab.core.zodiac.House;

import java.util.Comparator;

/** House list sort 0: by house number, ascending. kind 2 is the house kind HouseListFragment passes. */
public final class NumberComparator implements Comparator<House> {
    public final int kind;

    public NumberComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(House h1, House h2) {
        return Integer.compare(h1.mHouseNumber, h2.mHouseNumber);
    }
}
