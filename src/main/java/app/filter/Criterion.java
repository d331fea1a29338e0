package app.filter;

import app.billing.AstroMode;
import app.data.EventList;
import app.data.ZodiacEvent;

import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.Date;

/**
 * A criterion that tests a chart against a search query. This class
 * is overridden for each criteria type.
 */
public abstract class Criterion {

    public final Criteria criteria;
    public final boolean included;
    public final boolean negated;
    public final EventList buffer = new EventList();
    public Date fromDate;
    public Date toDate;
    public AstroMode astroMode;
    public ZodiacEvent result;
    /**
     * Set per chart before matches() runs. -1 means unknown.
     */
    public int genderValue = -1;
    public ZodiaCompute.ComputeResult chart;

    public Criterion(final Criteria crit) {
        this.criteria = crit;
        this.negated = crit.negated;
        // included and negated are always opposites. matches() returns included on a hit and
        // negated on a miss, so a negated criterion inverts the result.
        this.included = !this.negated;
    }

    public abstract boolean matches();
}
