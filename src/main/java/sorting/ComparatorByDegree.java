/*
 * Multiplies Double.compare of getSignPosition by direction; -1 reverses the order, and 0 would
 * make every planet compare equal.
 */
package sorting;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

/** PlanetList sort 3: by position in the zodiac (sign and degree), ascending when direction is 1. */
public final class ComparatorByDegree implements Comparator<Planet> {
    public final int direction;

    public ComparatorByDegree(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(Planet p1, Planet p2) {
        return direction * Double.compare(p1.getSignPosition(), p2.getSignPosition());
    }
}
