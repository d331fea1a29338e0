/*
 * Compares h2 against h1, so a larger lastIndex comes first: houses with 30 and 12 sort as 30, 12,
 * and equal values compare as 0.
 */
package sorting;

import com.pelnedor.astrotab.core.zodiac.House;

import java.util.Comparator;

/**
 * House list sort 1: by house power (the share PowerComputer leaves in lastIndex), strongest first.
 * kind 2 is the house kind HouseListFragment passes.
 */
public final class PowerComparator implements Comparator<House> {
    public final int kind;

    public PowerComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(House h1, House h2) {
        return Integer.compare(h2.lastIndex, h1.lastIndex);
    }
}
