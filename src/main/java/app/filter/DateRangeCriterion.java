/*
 * Matches when the criterion's current fromDate lies strictly between the criteria's start and end
 * dates.
 */
package app.filter;

/**
 * @see Criterion
 */
public final class DateRangeCriterion extends Criterion{

    public DateRangeCriterion(Criteria criteria) {
        super(criteria);
    }

    @Override
    public final boolean matches() {
      return criteria.startDate.before(this.fromDate) && this.criteria.endDate.after(this.fromDate);
    }
}
