/*
 * Orders aspects by strength, strongest first, by subtracting the first strength from the second.
 */
package app.data;

import com.pelnedor.astrotab.core.zodiac.Aspect;

import java.util.Comparator;

public final class AspectOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Aspect) obj2).strength - ((Aspect) obj).strength;
    }
}
