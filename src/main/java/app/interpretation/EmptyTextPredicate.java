/*
 * Matches quotes with empty text, which the upload task strips out before posting.
 */
package app.interpretation;

import app.zodiac.api.Quote;

import java.util.function.Predicate;

public final class EmptyTextPredicate implements Predicate<Quote> {
    @Override
    public boolean test(Quote e) {
        return e.text.isEmpty();
    }
}
