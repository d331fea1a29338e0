/*
 * Orders aspects by angle, smallest first.
 */
package app.data;

import com.pelnedor.astrotab.core.zodiac.Aspect;

import java.util.Comparator;

public final class AspectAngleComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // The angle difference is scaled by 1000 and truncated: angles 30.0004 and 30.0 give 0.4,
        // which becomes 0, so they compare as equal.
        return (int) ((((Aspect) obj).angle - ((Aspect) obj2).angle) * 1000.0);
    }
}
