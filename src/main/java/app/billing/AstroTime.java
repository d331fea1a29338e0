/*
 * Converts between julian days and the app's UT dates by copying calendar fields between a
 * default-zone calendar and a UTC one, so only a Date's wall-clock reading counts. It also gives
 * zone offsets at a wall-clock time and moves calendar fields into another zone. It steps dates by
 * calendar units as well. Every call works on fresh Calendars; mode is the only shared state.
 */
package app.billing;

import org.geonames.InsufficientStyleException;
import org.geonames.Toponym;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers of the chart engine. A "UT date" is a Date whose calendar fields, read in the
 * default time zone, hold the UT wall clock (see ComputeBuilder.setLocalTime/applyName), so
 * toJulianDay reads those fields as UT and fromJulianDay/toDate give them back the same way.
 */
public final class AstroTime {

    /** Time display mode read by the detail screens; 0 by default. */
    public static int mode;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** Julian day (UT) of the calendar fields of the date, read in the default time zone. */
    public static double toJulianDay(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        // Millis since the Unix epoch over ms per day, plus the epoch's julian day: fields reading
        // 1970-01-01 12:00 give 43200000 / 86400000 + 2440587.5 = 2440588.0.
        return copyFields(local, Calendar.getInstance(UTC)).getTimeInMillis() / 86400000.0 + 2440587.5;
    }

    /** Date whose default-zone calendar fields are the UT wall clock of the julian day. */
    public static Date fromJulianDay(double julianDay) {
        Calendar ut = Calendar.getInstance(UTC);
        // Rounded to whole milliseconds, the precision copyFields keeps; as the inverse of
        // toJulianDay, 2440588.0 gives a Date reading 1970-01-01 12:00 locally.
        ut.setTimeInMillis(Math.round((julianDay - 2440587.5) * 86400000.0));
        return copyFields(ut, Calendar.getInstance()).getTime();
    }

    public static Date toDate(double julianDay) {
        return fromJulianDay(julianDay);
    }

    /** UTC offset in hours of the toponym's time zone at the local date given by the date's fields. */
    public static float getOffsetHours(Toponym place, Date date) throws InsufficientStyleException {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        // withZone keeps the wall clock, so the offset is the one in force at that local time
        // there: a zone one hour ahead with summer time gives 2.0 for a July date.
        return zoneOffset(withZone(local, TimeZone.getTimeZone(place.getTimezone().getTimezoneId())), false);
    }

    /** UTC offset in hours of the calendar's zone at its time; rawOnly leaves daylight saving out. */
    public static float zoneOffset(Calendar calendar, boolean rawOnly) {
        TimeZone tz = calendar.getTimeZone();
        // getOffset includes daylight saving at that instant and getRawOffset never does;
        // milliseconds over 3600000 give hours, so +5:30 becomes 5.5.
        return (rawOnly ? tz.getRawOffset() : tz.getOffset(calendar.getTimeInMillis())) / 3600000f;
    }

    public static float utcOffset(Calendar calendar, boolean rawOnly) {
        return zoneOffset(calendar, rawOnly);
    }

    /** A calendar in the zone holding the same wall-clock fields. */
    public static Calendar withZone(Calendar calendar, TimeZone zone) {
        return copyFields(calendar, Calendar.getInstance(zone));
    }

    public static Calendar withTimeZone(Calendar calendar, TimeZone zone) {
        return withZone(calendar, zone);
    }

    public static Calendar setTimeZone(Calendar calendar, TimeZone zone) {
        return withZone(calendar, zone);
    }

    public static Date midpoint(Date a, Date b) {
        // Halving each time before adding keeps the sum inside the long range.
        return new Date(a.getTime() / 2 + b.getTime() / 2);
    }

    /** The date one step (minute, hour, day, week, month or year; default day) forward or back. */
    public static Date stepDate(Date date, boolean forward, String step) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int field = "minute".equals(step) ? Calendar.MINUTE : "hour".equals(step) ? Calendar.HOUR_OF_DAY
                : "week".equals(step) ? Calendar.WEEK_OF_YEAR : "month".equals(step) ? Calendar.MONTH
                : "year".equals(step) ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
        // Calendar.add carries into larger fields and keeps the day valid, so January 31 plus a
        // month lands on February's last day; an unknown or null step moves one day.
        cal.add(field, forward ? 1 : -1);
        return cal.getTime();
    }

    private static Calendar copyFields(Calendar from, Calendar to) {
        // clear resets every field so nothing of the target's own time survives, and ERA is copied
        // so years before the common era stay there. Zone offsets are not copied, which lets the
        // same fields name another instant.
        to.clear();
        to.set(Calendar.ERA, from.get(Calendar.ERA));
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        return to;
    }
}
