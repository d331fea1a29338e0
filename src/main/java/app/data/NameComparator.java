/*
 * Orders name entries alphabetically, ignoring case; a null name sorts as an empty string.
 */
package app.data;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((NameEntry) obj).getName().compareToIgnoreCase(((NameEntry) obj2).getName());
    }
}
