/*
 * Sorts planets by the value getHouse returns, compared as doubles so that fractional house values
 * keep their order.
 */
package app.data;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

public final class PlanetPositionComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Ascending by house.
        return Double.compare(((Planet) obj).getHouse(), ((Planet) obj2).getHouse());
    }
}
