/*
 * Passes every chart when the criteria gender is -1, otherwise only when it equals genderValue;
 * negation is ignored.
 */
package app.filter;

/**
 * gender criteria
 */
public final class GenderCriteria extends Criterion {

    public GenderCriteria(final Criteria criteria) {
        super(criteria);
    }

    @Override
    public final boolean matches() {
        if (super.criteria.gender == -1) {
            return true;
        } else {
            return super.criteria.gender == super.genderValue;
        }
    }
}
