/*
 * Rounds a Date to the nearest value of a chosen Calendar field. modify first trims milliseconds,
 * seconds and minutes that are below half their range. It then walks ROUNDING_FIELDS from smallest
 * to largest, setting each smaller field back to its base. Along the way it remembers whether the
 * field just below the target was past its midpoint. When the target field is reached, that flag
 * decides whether one unit is added.
 */
package app.billing;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateRounder {
    /**
     * <p>Gets a date rounded to the given field.</p>
     *
     * @param fragment  the <code>Calendar</code> field to round to, or 1001 for half months
     * @param date  the date to work with, not null
     * @return the rounded date
     * @throws IllegalArgumentException if the date is <code>null</code> or the field is not supported
     * @throws ArithmeticException if the year is over 280 million
     */
    public static Date roundDate(int fragment, Date date) {
        if (date == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Calendar.getInstance uses the device's default time zone and locale, so where midnight
        // or noon falls depends on those settings.
        Calendar gval = Calendar.getInstance();
        gval.setTime(date);
        modify(gval, fragment);
        return gval.getTime();
    }

    /**
     * Not a Calendar field. It appears only in the MONTH group of ROUNDING_FIELDS, so modify can
     * find it there and round to the 1st or the 16th.
     */
    private static final int MODIFY_HALF_MONTHLY = 1001;

    static {
        TimeZone.getTimeZone("GMT");
    }

    //-----------------------------------------------------------------------
    /**
     * All recognized date fragments in order,
     * from smallest to biggest.
     * The first field of each group is the one that gets rounded.
     * (See constant {@link Calendar} field values)
     */
    public static final int ROUNDING_FIELDS[][] =
            {
                    { Calendar.MILLISECOND },
                    { Calendar.SECOND },
                    { Calendar.MINUTE },
                    { Calendar.HOUR_OF_DAY, Calendar.HOUR },
                    { Calendar.DATE, Calendar.DAY_OF_MONTH, Calendar.AM_PM },
                    { Calendar.MONTH, MODIFY_HALF_MONTHLY },
                    { Calendar.YEAR },
                    { Calendar.ERA }
            };

    /**
     * Rounds the calendar to the indicated field.
     *
     * @param val the calendar to round, not null
     * @param field the field from the <code>Calendar</code>
     */
    private static void modify(Calendar val, int field) {
        if (val.get(Calendar.YEAR) > 280000000) {
            throw new ArithmeticException("Calendar value too large for accurate calculations");
        }
        // Milliseconds are kept as they are
        if (field == Calendar.MILLISECOND){
            // Rounding to MILLISECOND leaves the date unchanged.
            return;
        }

        Date date = val.getTime();
        long time = date.getTime();
        boolean done = false;

        // truncate milliseconds
        int millisecs = val.get(Calendar.MILLISECOND);
        // Below 500 ms the value is cut to the whole second here. At 500 or more it is left for
        // the loop, whose MILLISECOND step then sets roundUp.
        if (millisecs < 500) {
            time = time - millisecs;
        }
        // Once done is set it stays set. Rounding to SECOND therefore skips both the seconds and
        // minutes trims, and rounding to MINUTE skips the minutes trim; the loop handles those
        // fields instead.
        if (field == Calendar.SECOND){
            done = true;
        }

        // truncate seconds
        int seconds = val.get(Calendar.SECOND);
        if (!done && (seconds < 30)) {
            time = time - (seconds * 1000L);
        }
        if (field == Calendar.MINUTE) {
            done = true;
        }

        // truncate minutes
        int minutes = val.get(Calendar.MINUTE);
        if (!done && (minutes < 30)) {
            time = time - (minutes * 60000L);
        }

        // reset time
        if (date.getTime() != time) {
            date.setTime(time);
            val.setTime(date);
        }

        // Each group below the target overwrites this flag, so only the group just below the
        // target decides the final step.
        boolean roundUp = false;
        for (int i = 0; i < DateRounder.ROUNDING_FIELDS.length; i++) {
            for (int j = 0; j < DateRounder.ROUNDING_FIELDS[i].length; j++) {
                if (DateRounder.ROUNDING_FIELDS[i][j] == field) {
                    // This is our field... we stop looping
                    if (roundUp) {
                        if (field == MODIFY_HALF_MONTHLY) {
                            // Example: for 24 Jan the DATE step has already set the day to 16, so
                            // the else branch gives 1 Feb. For 9 Jan the day is 1, and adding 15
                            // gives 16 Jan.
                            if (val.get(Calendar.DATE) == 1) {
                                val.add(Calendar.DATE, 15);
                            } else {
                                val.add(Calendar.DATE, -15);
                                val.add(Calendar.MONTH, 1);
                            }
                        } else if (field == Calendar.AM_PM) {
                            // Half a day: from midnight to noon, from noon to the next midnight
                            val.add(Calendar.AM_PM, 1);
                        } else {
                            // We need at add one to this field since the
                            // last number causes us to round up
                            val.add(DateRounder.ROUNDING_FIELDS[i][0], 1);
                        }
                    }
                    // Returning here means larger fields are never touched. A field in no group
                    // falls through every group to the exception below.
                    return;
                }
            }
            //We have various fields that are not easy roundings
            int offset = 0;
            boolean offsetSet = false;
            //These are special types of fields that require different rounding rules
            switch (DateRounder.ROUNDING_FIELDS[i][0]) {
                case Calendar.DATE:
                    // Half months are rounded on the zero-based day
                    // within the current half of the month.
                    if (field == MODIFY_HALF_MONTHLY) {
                        offset = val.get(Calendar.DATE) - 1;
                        if (offset >= 15) {
                            offset -= 15;
                        }
                        // Example: day 24 gives offset 23, which becomes 8 in the second half; 8
                        // is above 7, so it rounds up. Day 8 gives offset 7 and rounds down to the
                        // 1st.
                        roundUp = offset > 7;
                        offsetSet = true;
                    }
                    break;
                case Calendar.HOUR_OF_DAY:
                    // AM/PM is rounded on the hour within the current half of the day
                    if (field == Calendar.AM_PM) {
                        offset = val.get(Calendar.HOUR_OF_DAY);
                        if (offset >= 12) {
                            offset -= 12;
                        }
                        // Example: 17:00 gives offset 5 and becomes 12:00. 18:00 gives offset 6,
                        // is set to 12:00, and the AM_PM step then moves it to the next midnight.
                        roundUp = offset >= 6;
                        offsetSet = true;
                    }
                    break;
                default:
                    break;
            }
            if (!offsetSet) {
                // The actual limits follow the calendar's current value. For DATE in a 28-day
                // February the midpoint is (28 - 1) / 2 = 13, so day 15 or later rounds up.
                int min = val.getActualMinimum(DateRounder.ROUNDING_FIELDS[i][0]);
                int max = val.getActualMaximum(DateRounder.ROUNDING_FIELDS[i][0]);
                // Calculate the offset from the minimum value
                offset = val.get(DateRounder.ROUNDING_FIELDS[i][0]) - min;
                // Round up when past the middle of the range
                if (offset > (max - min) / 2) {
                    roundUp = true;
                } else {
                    roundUp = false;
                }
            }
            // Set the base value
            if (offset != 0) {
                // Setting the field back to its base clears it before larger fields are examined.
                // For example, 10:45 becomes 10:00, and the HOUR_OF_DAY step then rounds it up to
                // 11:00.
                val.set(DateRounder.ROUNDING_FIELDS[i][0], val.get(DateRounder.ROUNDING_FIELDS[i][0]) - offset);
            }
        }
        throw new IllegalArgumentException("The field " + field + " is not supported");

    }
}
