/*
 * Holds one filter condition as a serializable value. The constructor used sets the type code: -1
 * none, 0 date range, 1 gender, 2 aspect, 3 planet in house, 4 planet in sign. Only the fields for
 * that type are filled, and the rest stay null or -1. Criterion subclasses read these fields when
 * matching, and toString renders a short labelled description.
 */
package app.filter;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Criteria for the filter part of the interface. You can filter by date
 * that is a time frame, or by gender. You can filter charts
 * events by planet, aspects, house and sign, with the possibility to
 * negate the test (non into, not activated,...)
 */
@SuppressWarnings("unused")
public final class Criteria implements Serializable, Cloneable {

    /**
     * Every constructor takes this from AstroMode.instance.getMode(), so AstroMode.instance must
     * exist before any Criteria is built.
     */
    public final int uid;
    public int type;
    /**
     * 1 is man, 0 is woman and -1 is undefined, as toString renders them.
     */
    public int gender;
    /**
     * Only the aspect, house and sign constructors can set this to true. The others leave it
     * false.
     */
    public boolean negated;
    public Date startDate;
    public Date endDate;
    public ZodiacSign sign;
    public Planet planet;
    public House house;
    public Aspect aspect;

    /**
     * Builds an empty condition with type -1. setType chooses the kind afterwards.
     */
    public Criteria() {
        this.type = -1;
        this.gender = -1;
        this.negated = false;
        this.startDate = null;
        this.endDate = null;
        this.sign = null;
        this.planet = null;
        this.house = null;
        this.aspect = null;
        this.uid = AstroMode.instance.getMode();
    }

    public Criteria(final int gender) {
        this.negated = false;
        this.startDate = null;
        this.endDate = null;
        this.sign = null;
        this.planet = null;
        this.house = null;
        this.aspect = null;
        this.type = 1;
        this.gender = gender;
        this.uid = AstroMode.instance.getMode();
    }

    public Criteria(final boolean negated, final Aspect aspect) {
        this.gender = -1;
        this.startDate = null;
        this.endDate = null;
        this.sign = null;
        this.planet = null;
        this.house = null;
        this.type = 2;
        this.negated = negated;
        this.aspect = aspect;
        this.uid = AstroMode.instance.getMode();
    }

    public Criteria(final boolean negated, final Planet planet, final House house) {
        this.gender = -1;
        this.startDate = null;
        this.endDate = null;
        this.sign = null;
        this.aspect = null;
        this.type = 3;
        this.negated = negated;
        this.planet = planet;
        this.house = house;
        this.uid = AstroMode.instance.getMode();
    }

    public Criteria(final boolean negated, final Planet planet, final ZodiacSign sign) {
        this.gender = -1;
        this.startDate = null;
        this.endDate = null;
        this.house = null;
        this.aspect = null;
        this.type = 4;
        this.negated = negated;
        this.planet = planet;
        this.sign = sign;
        this.uid = AstroMode.instance.getMode();
    }

    public Criteria(final Date start, final Date end) {
        this.gender = -1;
        this.negated = false;
        this.sign = null;
        this.planet = null;
        this.house = null;
        this.aspect = null;
        this.type = 0;
        this.startDate = start;
        this.endDate = end;
        this.uid = AstroMode.instance.getMode();
    }

    /**
     * Switching to type 0 when neither date is set fills a range from now to one calendar month
     * later. If either date is already set, nothing is filled.
     */
    public final void setType(final int type) {
        this.type = type;
        if (type == 0 && startDate == null && endDate == null) {
            final Calendar cal = Calendar.getInstance();
            startDate = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            endDate = cal.getTime();
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public final String toString() {
        String into = "";
        switch (this.type) {
            case 0:
                into = new StringBuilder(new StringBuilder("## TIME CRITERIA ##\r").append("from ")
                        .append(DisplayHelper.formatDate(this.startDate)).toString()).append(" to ")
                        .append(DisplayHelper.formatDate(this.endDate)).append("\r").toString();
                break;
            case 1:
                // A gender other than 1, 0 or -1 leaves only the label, with no value after it.
                into = "## GENDER CRITERIA ##\r" + "gender : ";
                if (this.gender == 1) {
                    into = into + "man\r";
                } else if (this.gender == 0) {
                    into = into + "woman\r";
                } else if (this.gender == -1) {
                    into = into + "undefined\r";
                }
                break;
            case 2:
                // Needs the aspect and both of its planets to be non-null. Negation changes the
                // text to "first out label with second" instead of "in".
                if (this.negated) {
                    into = new StringBuilder("## PLANET CRITERIA ##\r")
                            .append(this.aspect.firstPlanet.name).append(" out ").append(this.aspect.label)
                            .append(" with ").append(this.aspect.secondPlanet.name).append("\r").toString();
                } else {
                    into = new StringBuilder("## PLANET CRITERIA ##\r")
                            .append(this.aspect.firstPlanet.name).append(" in ").append(this.aspect.label)
                            .append(" with ").append(this.aspect.secondPlanet.name).append("\r").toString();
                }
                break;
            case 3:
                // Needs planet and house to be set, and prints the house's roman numeral.
                if (this.negated) {
                    into = new StringBuilder("## HOUSE CRITERIA ##\r")
                            .append(this.planet.name).append(" not into ").append(this.house.romanNumeral).append("\r").toString();
                } else {
                    into = new StringBuilder("## HOUSE CRITERIA ##\r")
                            .append(this.planet.name).append(" into ").append(this.house.romanNumeral).append("\r").toString();
                }
                break;
            case 4:
                // Needs planet and sign to be set.
                if (this.negated) {
                    into = new StringBuilder("## SIGN CRITERIA ##\r")
                            .append(this.planet.name).append(" not into ").append(this.sign.name).append("\r").toString();
                } else {
                    into = new StringBuilder("## SIGN CRITERIA ##\r")
                            .append(this.planet.name).append(" into ").append(this.sign.name).append("\r").toString();
                }
                break;
            default:
                break;
        }
        return into;
    }

}
