package app.data;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

import ordering.ComparatorByName;
import sorting.ComparatorByDegree;
import sorting.ComparatorByLatitude;

/**
 * List used to keep track of planets
 *
 * Duplications are not allowed
 */
public final class PlanetList extends ArrayList<Planet> {

    public static final int SORT_DEFAULT = 0;

    public PlanetList() {
        super();
    }

    public PlanetList(PlanetList planets) {
        super(planets);
    }

    /**
     * We need to override the default implementation of {@code ArrayList} which allows duplicates.
     *
     * @param p the element to be added to the list.
     *
     * @return whether the addition was carried out or not.
     */
    @Override
    public boolean add(Planet p) {

        // Membership is decided by Planet.equals, and each add scans the whole list, so building n
        // planets one by one costs O(n²) comparisons.
        if (this.contains(p)) {

            return false;
        }

        return super.add(p);
    }

    @Override
    public Planet get(int index) {

        return super.get(index);
    }

    /**
     * Linear scan by getNumber. Returns the first match, or null when no planet has that number.
     */
    public synchronized Planet findPlanetById(int planetId) {

        for (Planet planet : this) {

            if (planet.getNumber() == planetId) {

                return planet;
            }
        }

        return null;
    }

    /*
     * Searches a planet in the list.
     *
     * @param p the planet to search.
     *
     * @return the planet if found in the list.
     */
    public Planet findPlanet(Planet p) {
        // Returns the element stored in this list that equals p, which need not be the same object
        // as p. Returns null when absent.
        final int index = indexOf(p);

        if (index != -1) {

            return super.get(index);
        }

        return null;
    }

    /**
     * Create a sorted copy of a list planets.
     * <p>
     * This method should be used each time we need to get a copy itself of the
     * list of planets in a determined order.
     *
     * @param sort     the planet order type.
     *
     * @param onlyRepr whether to keep only the flagged planets.
     *
     * @return a sorted copy of the planets in the list.
     */
    public PlanetList sortedCopy(int sort, boolean onlyRepr) {

        // Filtering and sorting work on a copy, so this list keeps its order. The copy holds the
        // same Planet objects.
        final PlanetList out = new PlanetList(this);

        if (onlyRepr) {

            // Walks backwards so that removing index i does not shift elements that are still to
            // be visited.
            for (int i = out.size(); --i >= 0;) {

                if (!out.get(i).isFlagged()) {

                    out.remove(i);
                }
            }
        }

        out.sortBy(sort);

        return out;
    }

    /**
     * Returns the planets of the first sign holding at least three of them.
     *
     * @return the sublist of planets given as result, or {@code null} if no sign holds three planets
     */
    public PlanetList findCluster() {
        final PlanetList out = new PlanetList();

        // Signs are tried in order 0 to 11, and the first with at least three planets wins even if
        // a later sign holds more. The returned list is new and owned by the caller.
        for (int i = 0; i < 12; i++) {
            final ZodiacSign sign = new ZodiacSign(i, null, false);
            out.clear();

            for (final Planet p : this) {

                if (p.isInSigns(sign)) {
                    out.add(p);
                }

            }
            if (out.size() >= 3) {
                return out;
            }
        }

        return null;
    }

    /**
     * Fills individually planets with aspect elements
     *
     *  @param aspects containing aspect to spread in planets
     */
    public void attachAspects(AspectList aspects) {

        for (final Planet p : this) {

            for (final Aspect a : aspects) {

                // Matching is by reference (==), not by equals.
                if (a.firstPlanet == p || a.secondPlanet == p) {

                    p.aspects.addUnique(a);
                }

            }

        }

    }

    @Override
    public synchronized ListIterator<Planet> listIterator(int idx) {

        return super.listIterator(idx);
    }

    /**
     * Codes: 0 weight, 1 longitude, 2 house, 3 zodiac position, 4 power. Any other value leaves the
     * order unchanged.
     */
    public synchronized void sortBy(int sort) {

        if (sort == SORT_DEFAULT) {

            Collections.sort(this, new PlanetLongitudeComparator());

        } else if (sort == 2) {

            Collections.sort(this, new PlanetPositionComparator());

        } else if (sort == 1) {

            Collections.sort(this, new ComparatorByName(1));

        } else if (sort == 3) {

            Collections.sort(this, new ComparatorByDegree(1));

        } else if (sort == 4) {

            Collections.sort(this, new ComparatorByLatitude(1));
        }
    }

    /**
     * Returns a new PlanetList sharing the same Planet objects.
     */
    @Override
    public Object clone() {

        return new PlanetList(this);
    }

    @Override
    public Planet remove(int index) {

        return super.remove(index);
    }
}
