package app.data;

import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.Comparator;

public final class PlanetPositionComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Ascending by house. The difference times 100 is truncated, so fractional houses closer
        // than 0.01 compare as equal.
        return (int) ((((Planet) obj).getHouse() - ((Planet) obj2).getHouse()) * 100.0);
    }
}
