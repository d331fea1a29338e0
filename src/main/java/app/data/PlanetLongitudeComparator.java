/*
 * Orders planets ascending by their integer weight field, by subtracting one weight from the
 * other.
 */
package app.data;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

public final class PlanetLongitudeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Planet) obj).weight - ((Planet) obj2).weight;
    }
}
