/*
 * Checks DateRounder.roundDate for each Calendar field it accepts. The DATE and HOUR cases run
 * under four default zones, including two with half-hour offsets and one with daylight-saving
 * changes, so that the boundaries must come from the local calendar rather than from fixed offsets
 * from UTC.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The day and hour boundaries of the compute service's windows, in the device's time zone. */
public class DateRounderTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static Date at(int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(2024, month, day, hour, minute, second).getTime();
    }

    @Test
    public void roundsToTheNearestLocalMidnightAndHour() {
        // Paris changes to summer time on 31 March and back on 27 October; Kolkata and St John's are
        // half an hour off whole hours
        for (String id : new String[] {"UTC", "Europe/Paris", "Asia/Kolkata", "America/St_Johns"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            // This pair pins the half-day tie: 11:59:59 rounds down to the same midnight, while
            // 12:00:00 rounds up to the next day's midnight, day 1 of month 3.
            assertEquals(id, at(2, 31, 0, 0, 0), DateRounder.roundDate(Calendar.DATE, at(2, 31, 11, 59, 59)));
            assertEquals(id, at(3, 1, 0, 0, 0), DateRounder.roundDate(Calendar.DATE, at(2, 31, 12, 0, 0)));
            // Likewise for hours: 10:29:59 rounds down to 10:00, and 10:30:00 rounds up to 11:00.
            assertEquals(id, at(2, 31, 10, 0, 0), DateRounder.roundDate(Calendar.HOUR, at(2, 31, 10, 29, 59)));
            assertEquals(id, at(2, 31, 11, 0, 0), DateRounder.roundDate(Calendar.HOUR, at(2, 31, 10, 30, 0)));
            // the long window steps 24 hours from midnight: across a 23 or 25 hour day it still lands
            // on the next midnight
            assertEquals(id, at(3, 1, 0, 0, 0), DateRounder.roundDate(Calendar.DATE, new Date(at(2, 31, 0, 0, 0).getTime() + 86400000L)));
            assertEquals(id, at(9, 28, 0, 0, 0), DateRounder.roundDate(Calendar.DATE, new Date(at(9, 27, 0, 0, 0).getTime() + 86400000L)));
        }
    }

    @Test
    public void roundsUpToTheNextSecondMinuteAndHalfDay() {
        // Each case here lies past the midpoint of its unit, so it lands on the following
        // boundary. For example, 10:29:10.700 becomes 10:29:11, and 07:00 becomes noon.
        assertEquals(at(5, 15, 10, 29, 11), DateRounder.roundDate(Calendar.SECOND, new Date(at(5, 15, 10, 29, 10).getTime() + 700)));
        assertEquals(at(5, 15, 10, 30, 0), DateRounder.roundDate(Calendar.MINUTE, at(5, 15, 10, 29, 40)));
        assertEquals(at(5, 15, 12, 0, 0), DateRounder.roundDate(Calendar.AM_PM, at(5, 15, 7, 0, 0)));
    }
}
