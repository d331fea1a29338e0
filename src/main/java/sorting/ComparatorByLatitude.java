/*
 * The arguments are swapped, so direction 1 sorts accumulated in descending order: scores 5 and 9
 * put 9 first, and direction -1 puts 5 first.
 */
package sorting;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

/** PlanetList sort 4: by power (accumulated score), strongest first when direction is 1. */
public final class ComparatorByLatitude implements Comparator<Planet> {
    public final int direction;

    public ComparatorByLatitude(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(Planet p1, Planet p2) {
        return direction * Integer.compare(p2.accumulated, p1.accumulated);
    }
}
