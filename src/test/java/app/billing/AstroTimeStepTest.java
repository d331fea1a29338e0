/*
 * Checks AstroTime.stepDate, which moves a date one unit forwards or backwards for each named
 * step, counted on the local calendar. The process-wide default zone is saved when the test object
 * is made and restored after each test, because the test changes it.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The steps of the time remote control and the volume keys, per the transit_time_step setting. */
public class AstroTimeStepTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Months are zero-based, so at(2024, 2, 30, ...) is day 30 of the third month.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void stepsOneUnitOfTheSettingOnTheLocalClock() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // summer time from 31 March 2024
        Date from = at(2024, 2, 30, 12, 0);
        assertEquals(at(2024, 2, 30, 12, 1), AstroTime.stepDate(from, true, "minute"));
        assertEquals(at(2024, 2, 30, 11, 0), AstroTime.stepDate(from, false, "hour"));
        // A calendar-day step keeps 12:00. Adding a fixed 86,400,000 ms across the shorter day
        // would give 13:00 instead.
        assertEquals(at(2024, 2, 31, 12, 0), AstroTime.stepDate(from, true, "day")); // a 23 hour day
        assertEquals(at(2024, 3, 6, 12, 0), AstroTime.stepDate(from, true, "week"));
        // Stepping back one month from day 30 clamps to day 29 of month 1, the last day of that
        // leap-year month.
        assertEquals(at(2024, 1, 29, 12, 0), AstroTime.stepDate(from, false, "month")); // 30 Feb does not exist
        assertEquals(at(2023, 2, 30, 12, 0), AstroTime.stepDate(from, false, "year"));
        assertEquals(at(2024, 2, 29, 12, 0), AstroTime.stepDate(from, false, "day"));
    }
}
