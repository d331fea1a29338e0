/*
 * Holds one timed zodiac event: an aspect, a planet entering a house, or a planet entering a sign,
 * plus start, end and last-update dates. The Criteria constructor maps the filter's type codes
 * onto this class's own codes and fills only the fields that kind of event uses. Equality looks
 * only at the type and the start and end instants. toString renders a compound event by
 * concatenating its sub-events, and any other event from its own fields.
 */
package app.data;

import app.billing.AstroMode;
import app.billing.AstroTime;
import app.filter.Criteria;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Describes a zodiac event: an aspect, a house ingress or a sign ingress,
 * together with its start and end dates.
 */
public final class ZodiacEvent implements Serializable, Cloneable {

    private static final int ASPECT_WITH = 0;
    private static final int HOUSE_INGRESS = 1;
    private static final int SIGN_INGRESS = 2;
    /**
     * No constructor here sets this; toString renders such an event only through subEvents.
     */
    private static final int COMPOUND = 3;

    /**
     * -1 marks an event of no known kind; toString prints it as "undefined".
     */
    public int type = -1;
    public Planet planet;
    public Aspect aspect;
    public ZodiacSign sign;
    public House house;

    /**
     * EventList.addFirst skips an event equal to one already held and drops the oldest when 200
     * are stored.
     */
    public EventList subEvents = new EventList();

    public Date startDate;
    public Date endDate;

    /**
     * Read from the AstroMode singleton each time an event is constructed.
     */
    public boolean enabled = AstroMode.instance.isDualChartMode();

    public Date lastUpdate;
    public String note;

    public ZodiacEvent() {
    }

    /**
     * Creates the event described by the given criteria
     *
     *  @param crit for indicating the type of events
     */
    public ZodiacEvent(Criteria crit) {
        super();
        // Filter codes differ from the constants above: criteria type 3 becomes HOUSE_INGRESS (1),
        // 2 becomes ASPECT_WITH (0), 4 becomes SIGN_INGRESS (2); any other code leaves type at -1.
        final int eventType = crit.type;

        // criteria types: 2 aspect, 3 house ingress, 4 sign ingress
        if (eventType == 3) {

            type = HOUSE_INGRESS;
            planet = crit.planet;
            house = crit.house;

        } else if (eventType == 2) {

            type = ASPECT_WITH;
            aspect = crit.aspect;

        } else if (eventType == 4) {

            type = SIGN_INGRESS;
            planet = crit.planet;
            sign = crit.sign;

        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Starts as this, so if super.clone throws, the same instance is returned; Object.clone
        // copies fields shallowly, so a clone shares subEvents, dates and planet objects.
        Object clone = this;

        try {

            clone = super.clone();

        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ZodiacEvent) {
            ZodiacEvent event = (ZodiacEvent) o;
            if (this.type == event.type) {

                // A null date maps to -1, so two events of the same type with null start and null
                // end are equal whatever planet, aspect or sign they carry.
                double startDate = this.startDate == null ? -1 : AstroTime.toJulianDay(this.startDate);
                double eventStartDate = event.startDate == null ? -1 : AstroTime.toJulianDay(event.startDate);

                // Julian days are compared as exact doubles, so dates that differ only in
                // milliseconds can differ here.
                if (startDate == eventStartDate) {

                    double endDate = this.endDate == null ? -1 : AstroTime.toJulianDay(this.endDate);
                    double eventEndDate = event.endDate == null ? -1 : AstroTime.toJulianDay(event.endDate);

                    return endDate == eventEndDate;
                }
            }
        }
        return false;
    }

    /**
     * Describes the event in text
     *
     * @return the current event
     */
    @Override
    public String toString() {
        String description = "### ZODIAC EVENT DESCRIPTION ###\n";

        if (this.type == COMPOUND) {

            // A compound event prints only its sub-events, not its own planet, aspect or sign.
            for (Iterator<ZodiacEvent> it = subEvents.iterator(); it.hasNext(); ) {

                description = description + it.next().toString();
            }

        } else {

            if (this.type == HOUSE_INGRESS) {

                // A house ingress needs both planet and house set, and an aspect needs both of its
                // planets set, or this line throws.
                description = description + planet.name + " into House " + house.romanNumeral;

            } else if (this.type == ASPECT_WITH) {

                description = description + aspect.firstPlanet.name + " " + aspect.label + " " + aspect.secondPlanet.name;

            } else if (this.type == SIGN_INGRESS) {

                description = description + planet.name + " into Sign " + sign.name;

            } else {

                description = description + "undefined";
            }

        }

        description = description + "\n";
        // Each call builds a default-locale formatter; a missing date prints as "undefined".
        description = description + "start : " + (startDate == null ? "undefined" : DateFormat.getDateTimeInstance().format(startDate));
        description = description + "\n";
        description = description + "ends : " + (endDate == null ? "undefined" : DateFormat.getDateTimeInstance().format(endDate));
        description = description + "\n";
        description = description + "Last update : ";
        description = description + (lastUpdate == null ? "undefined" : DateFormat.getDateTimeInstance().format(lastUpdate));

        return description + "\n";
    }
}
