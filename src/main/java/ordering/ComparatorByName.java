/*
 * Multiplies Double.compare of the longitudes by direction; for longitudes 10 and 200 with
 * direction -1, the planet at 200 comes first.
 */
package ordering;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

/** PlanetList sort 1: by longitude, ascending when direction is 1, descending when -1. */
public final class ComparatorByName implements Comparator<Planet> {
    public final int direction;

    public ComparatorByName(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(Planet p1, Planet p2) {
        return direction * Double.compare(p1.getLongitude(), p2.getLongitude());
    }
}
