/*
 * Holds a helper that removes in place every quote the given predicate accepts.
 */
package app.interpretation;

import app.zodiac.api.Quote;

import java.util.ArrayList;

public final class CollectionUtils {

    /**
     * Collection.removeIf exists only from Android N on, so the caller uses this on that branch
     * alone.
     */
    public static void removeMatching(ArrayList<Quote> entries, EmptyTextPredicate emptyTextPredicate) {
        entries.removeIf(emptyTextPredicate);
    }

}
