package app.billing;

import app.data.AspectList;
import app.data.NameEntry;
import app.data.NameList;
import app.data.PlanetList;
import app.data.ZodiacEvent;
import app.data.ZodiacSign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import e7.SignNames;

import geo.Address;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.filter.AppPreferences;

/**
 * This class contains helper methods for formatting values and loading
 * bitmaps used for display
 */
public final class DisplayHelper
{
    /**
     * Formats and returns date time of a zodiac event like mid-eclipses,
     * full-moon etc
     *
     * @param date the date
     * @return the formulated date
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date)
    {
        String formatted_date = "";
        // A null date is logged and yields an empty string. Otherwise the output is "short date -
        // short time" in the default locale.
        if (date == null)
        {
            Log.e("DisplayDate", "date in param cannot be null");
            return formatted_date;
        }
        DateFormat date_fmt;
        DateFormat time_format;
        date_fmt = DateFormat.getDateInstance(DateFormat.SHORT);
        time_format = DateFormat.getTimeInstance(DateFormat.SHORT);
        formatted_date = date_fmt.format(date) + " - " + time_format.format(date);

        return formatted_date;
    }

    /**
     * Gets the specified string of a durational event text, relative to the
     * current date
     *
     * @param resources the resources
     * @param current_date the current date to compare with
     * @param sub_date the sub date object to convert
     * @return the formatted string
     */
    public static String relativeDate(Resources resources, Date current_date,
                                      Date sub_date)
    {
        Calendar before = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        String formatted_date = "[";
        before.setTime(sub_date);
        now.setTime(current_date);

        // Only DAY_OF_YEAR is compared, not the year. The result is wrapped in brackets.
        if (now.get(Calendar.DAY_OF_YEAR) == before.get(Calendar.DAY_OF_YEAR))
        {
            formatted_date += resources.getString(R.string.notif_today);
        }
        else
        {
            // move one day forward.
            before.setTime(sub_date);
            // If sub_date plus one day equals now, the event was yesterday. The two checks below
            // run independently of each other: each leaves the other's day out of its date branch,
            // so only one of them appends text.
            before.add(Calendar.DAY_OF_YEAR, 1);
            if (now.get(Calendar.DAY_OF_YEAR) == before.get(Calendar.DAY_OF_YEAR))
            {
                formatted_date += resources.getString(R.string.notif_yesterday);
            }
            else if (now.get(Calendar.DAY_OF_YEAR) + 2 < before.get(Calendar.DAY_OF_YEAR))
            {
                formatted_date += DateFormat.getDateInstance().format(sub_date);
            }
            before.setTime(sub_date);
            // If sub_date minus one day equals now, the event is tomorrow.
            before.add(Calendar.DAY_OF_YEAR, -1);
            if (now.get(Calendar.DAY_OF_YEAR) == before.get(Calendar.DAY_OF_YEAR))
            {
                formatted_date += resources.getString(R.string.notif_tomorrow);
            }
            else if (now.get(Calendar.DAY_OF_YEAR) - 2 > before.get(Calendar.DAY_OF_YEAR))
            {
                formatted_date += DateFormat.getDateInstance().format(sub_date);
            }
        }
        formatted_date += "]";
        return formatted_date;
    }

    /**
     * Formats a string of messages for both start and begin notifications of a
     * durational event like dragon-head etc
     *
     * @param resources the resources
     * @param event the durational event to notify
     * @param current_date the current system date
     * @return the messages of start and end events
     */
    @SuppressLint("DefaultLocale")
    public static String[] eventNotifications(Resources resources,
                                              ZodiacEvent event, Date current_date)
    {
        Calendar cal_today = Calendar.getInstance();
        cal_today.setTime(current_date);
        String[] strings = new String[2];
        // A missing date maps to -1, and the slot for that date is left null in the returned
        // array. Index 0 holds the begin message and index 1 the end message.
        double julianDay = event.startDate == null ? -1 : AstroTime.toJulianDay(event.startDate);
        if (julianDay != -1)
        {
            Date startDate = AstroTime.toDate(event.startDate == null ? -1 : AstroTime.toJulianDay(event.startDate));
            String message = "error";
            // Type codes: 3 is combined, 0 is aspect, 1 is house and 2 is sign. Any other type
            // keeps the text "error".
            if (event.type == 3)
            {
                message = resources.getString(R.string.notif_begin_combined);
            }
            else if (event.type == 0)
            {
                String fn = event.aspect.firstPlanet.name;
                String sn = event.aspect.secondPlanet.name;
                String name = event.aspect.label;
                message = resources.getString(R.string.notif_begin_aspect, fn, name, sn);
            }
            else if (event.type == 1)
            {
                String pn = event.planet.name;
                String hn = event.house.romanNumeral;
                message = resources.getString(R.string.notif_begin_house, pn, hn);
            }
            else if (event.type == 2)
            {
                String pn = event.planet.name;
                String zn = event.sign.name;
                message = resources.getString(R.string.notif_begin_sign, pn, zn);
            }

            strings[0] = relativeDate(resources, current_date, startDate) + " " + message;
        }
        julianDay = event.endDate == null ? -1 : AstroTime.toJulianDay(event.endDate);
        if (julianDay != -1)
        {
            Date endDate = AstroTime.toDate(event.endDate == null ? -1 : AstroTime.toJulianDay(event.endDate));
            String message = "error";
            if (event.type == 3)
            {
                message = resources.getString(R.string.notif_end_combined);
            }
            else if (event.type == 0)
            {
                String fn = event.aspect.firstPlanet.name;
                String sn = event.aspect.secondPlanet.name;
                String name = event.aspect.label;
                message = resources.getString(R.string.notif_end_aspect, fn, name, sn);
            }
            else if (event.type == 1)
            {
                String pn = event.planet.name;
                String hn = event.house.romanNumeral;
                message = resources.getString(R.string.notif_end_house, pn, hn);
            }
            else if (event.type == 2)
            {
                // The arguments are passed in the same order as for the begin message: planet
                // name, then sign name.
                String zn = event.planet.name;
                String hn = event.sign.name;
                message = resources.getString(R.string.notif_end_sign, zn, hn);
            }

            strings[1] = relativeDate(resources, current_date, endDate) + " " + message;
        }
        return strings;
    }

    /**
     * Format the list of child events of a zodiac event record into text.
     * the child items are for annual stars like dragon heads, planetary
     * retrogrades or entry etc
     *
     * @param resources the resources
     * @param group_event the current event to format
     * @param for_calendar format this message as plain calendar text
     * @return the plain text if {@code for_calendar} is true, otherwise the
     * formatted HTML text
     */
    public static CharSequence eventPopupText(Resources resources,
                                              ZodiacEvent group_event, boolean for_calendar)
    {
        if (for_calendar)
        {
            StringBuilder text = new StringBuilder(resources.getString(R.string.zodiac_event_calendar_text));
            for (ZodiacEvent sub_event : group_event.subEvents)
            {
                // Sub-events of type -1 are skipped in both output forms.
                if (sub_event.type == -1)
                {
                    continue;
                }
                // Calendar text is plain, with one "¤" bullet line per sub-event.
                text.append("   ¤").append(sub_event.note).append("\n");
            }
            return text.toString();
        }

        String start, end;
        // A missing start or end date shows the placeholder string instead.
        start = group_event.startDate != null ? DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.SHORT).format(group_event.startDate) : resources.getString(R.string.zodiac_event_date);
        end = group_event.endDate != null ? DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.SHORT).format(group_event.endDate) : resources.getString(R.string.zodiac_event_date);
        StringBuilder text = new StringBuilder(resources.getString(R.string.zodiac_event_popup_text, start, end));
        text.append("<br>");
        for (ZodiacEvent sub_event : group_event.subEvents)
        {
            if (sub_event.type == -1)
            {
                continue;
            }
            else
            {
                text.append(resources.getString(R.string.zodiac_event_popup_text_child));
                text.append(sub_event.note);
                text.append("<br>");
            }
        }

        return Html.fromHtml(text.toString());
    }

    /**
     * Formats a degree of any value to it's sign equivalent for example, 230=20
     * degrees of Scorpio
     *
     * @param degree the longitudinal degree to format
     * @return the formatted zodiacal value with zodiac name
     */
    public static String formatZodiacDegree(double degree)
    {
        String sign_name = "";
        for (int number = 0; number < 12; number++)
        {
            if (degree > (30 * number) && degree <= (30 * number) + 30)
            {
                degree -= 30 * number;
                // After the subtraction, degree lies in (0, 30]. For example, 230 falls in band 7
                // (210, 240], leaves 20, and gives index floor(20/30 + 7) = 7. A degree exactly on
                // a band's upper edge gives number + 1. Values of 0 or less, or above 360, match
                // no band and leave sign_name empty and degree unchanged.
                sign_name = SignNames.v[(int) Math.floor(degree / 30 + number)];
                break;
            }
        }

        double fld_deg = Math.floor(degree);
        double fld_min = Math.floor((degree - fld_deg) * 60);
        // Adding 0.5 to hundredths and dividing by 100 is floor(seconds + 0.005). For example,
        // 20.5 gives 20 degrees, 30 minutes and 0 seconds.
        double fld_sec = Math.floor((((((degree - fld_deg) * 60) - fld_min) * 60) * 100 + 0.5) / 100);
        Object[] acoord = new Object[]{(int) fld_deg, sign_name, (int) fld_min,
                (int) fld_sec};
        return String.format(java.util.Locale.getDefault(), "%2d %3s %2d'%02d\"",
                acoord);
    }

    /**
     * Formats the latitude value to N for North or S for South then prepends
     * the coordinate degree like 16, then if its North or South it adds the
     * letter N or S.
     *
     * @param v the coordinate value
     * @return the formatted latitude
     */
    public static String formatLatitude(double v)
    {
        // Degrees are zero-padded, followed by the hemisphere letter and then minutes rounded up.
        // For example, -16.51 gives "16S31". Zero counts as North.
        double ffNum = (Math.abs(v) - Math.floor(Math.abs(v))) * 60;
        String acoord = padTwoDigits((int) Math.floor(Math.abs(v)));
        if (v < 0)
        {
            acoord += "S";
            acoord += padTwoDigits((int) Math.ceil((ffNum)));
        }
        else
        {
            acoord += "N";
            acoord += padTwoDigits((int) Math.ceil((ffNum)));
        }

        return acoord;
    }

    /**
     * Formats the longitude value to E for East or W for West then prepends the
     * coordinate degree like 16, then if its East or West it adds the letter E
     * or W.
     *
     * @param v the coordinate value
     * @return the formatted longitude
     */
    public static String formatLongitude(double v)
    {
        // The format matches formatLatitude, with W for negative values and E otherwise. For
        // example, -3.5 gives "03W30".
        double ffNum = (Math.abs(v) - Math.floor(Math.abs(v))) * 60;
        // prepend
        String acoord = padTwoDigits((int) Math.floor(Math.abs(v)));
        if (v < 0)
        {
            acoord += "W";
            acoord += padTwoDigits((int) Math.ceil((ffNum)));
        }
        else
        {
            acoord += "E";
            acoord += padTwoDigits((int) Math.ceil((ffNum)));
        }

        return acoord;
    }

    /**
     * Formats a degree of any value to it's DMS(Degree,Minutes,Seconds)
     * equivalent. The parameter {@code format}
     * determines the degree notation of the output. eg 1 = 22<sup>o</sup>15' 2
     * = 22<sup>o</sup>15'31"
     *
     * @param coordinate_value the value to format
     * @param format 1 for degrees and minutes, 2 for degrees, minutes and seconds
     * @return the formatted value
     */
    public static String formatCoordinate(double coordinate_value, int format)
    {
        StringBuilder format_string = new StringBuilder();
        String prefix_string = "";

        // The sign is kept as a prefix because the value below is made absolute. For example, -0.5
        // gives "-0°30'".
        if (coordinate_value < 0)
        {
            prefix_string = "-";
        }
        double fld_deg = Math.abs(coordinate_value);
        double fld_min = (fld_deg - Math.floor(fld_deg)) * 60;
        // This is floor(seconds + 0.005). For example, 22.2586 gives 15.516 minutes and 30.96
        // seconds, printed as 22°15'30" with format 2.
        double fld_sec = ((fld_min - Math.floor(fld_min)) * 60)
                * 100 + 0.5;

        fld_sec = Math.floor(fld_sec / 100);

        //fill values
        format_string.append(prefix_string);
        format_string.append((int)Math.floor(fld_deg));
        format_string.append("°");
        // Any format other than 1 or 2 prints the degrees only.
        switch (format)
        {
            case 1:
                format_string.append(padTwoDigits((int)Math.floor(fld_min)));
                format_string.append("'");
                break;
            case 2:
                format_string.append(padTwoDigits((int)Math.floor(fld_min)));
                format_string.append("'");

                format_string.append(padTwoDigits((int)Math.floor(fld_sec)));
                format_string.append("\"");
                break;
        }
        return format_string.toString();
    }

    /**
     * Formats exactly two digits
     * @param number the number
     * @return the number with zero prefix if the number is single
     */
    public static String padTwoDigits(int number)
    {
        // Only values below 10 get a leading zero, including negatives, so -5 gives "0-5". Values
        // of 100 or more are printed unchanged.
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Formats the degree within a sign from X degree from begin of sign to
     * degrees {@code to} degrees sign end.
     *
     * @param v the planet's longitude value
     * @return the computed degree according to it's method
     */
    public static String formatDegreeInSign(double v)
    {
        double degree = v;
        // Each 30-degree band is shifted to 0 to 30. For example, 245.5 gives 5.5 and prints
        // "05°30'". Values of 30 or less, or above 360, are left unchanged, and a band edge such
        // as 60 gives 30.
        if (v > 30 && v <= 60)
        {
            degree -= 30;
        }
        if (v > 60 && v <= 90)
        {
            degree -= 60;
        }
        if (v > 90 && v <= 120)
        {
            degree -= 90;
        }
        if (v > 120 && v <= 150)
        {
            degree -= 120;
        }
        if (v > 150 && v <= 180)
        {
            degree -= 150;
        }
        if (v > 180 && v <= 210)
        {
            degree -= 180;
        }
        if (v > 210 && v <= 240)
        {
            degree -= 210;
        }
        if (v > 240 && v <= 270)
        {
            degree -= 240;
        }
        if (v > 270 && v <= 300)
        {
            degree -= 270;
        }
        if (v > 300 && v <= 330)
        {
            degree -= 300;
        }
        if (v > 330 && v <= 360)
        {
            degree -= 330;
        }

        double fld_deg = Math.floor(degree);
        double fld_min = Math.floor((degree - fld_deg) * 60);

        return padTwoDigits((int) fld_deg) + "°"
                + padTwoDigits((int) fld_min) + "'";
    }

    /**
     * Formats both the Sun and Ascendant sign texts on separate lines
     *
     * @param resources the resource preoperty
     * @return the summary string which contains natal signs.
     */
    public static String signSummary(Resources resources)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(sunSignText(resources));
        // The CRLF places the Ascendant text on its own line.
        builder.append("\r\n");
        builder.append(ascSignText(resources));

        return builder.toString();
    }

    /**
     * Format the Ascendant zodiac sign text.
     *
     * @param resources the resource to process
     * @return the text concatenated with
     */
    public static String ascSignText(Resources resources) throws Resources.NotFoundException
    {
        String asc_text = "";
        // The static transitMode selects the radix or the transit builder. Planet id 70 is looked
        // up here.
        ZodiaCompute.ComputeBuilder compute = ZodiaCompute.ComputeBuilder.getBuilder(transitMode);
        Planet asc = compute.getPlanets(true).findPlanetById(70);
        if (asc != null)
        {
            asc_text = resources.getString(R.string.AscSign);
            int asc_index = asc.getSignIndex();
            // The bounds check keeps the array access in range. An index outside -1 < i <= 21
            // yields the label alone.
            asc_text += (asc_index > -1 && asc_index <= 21) ? resources.getStringArray(R.array.signs)[asc_index] : "";
        }
        return asc_text;
    }
    /**
     * Format the Sun zodiac sign text.
     *
     * @param resources the resource to process
     * @return the text concatenated with
     */
    public static String sunSignText(Resources resources) throws Resources.NotFoundException
    {
        String sun_text = "";
        ZodiaCompute.ComputeBuilder compute = ZodiaCompute.ComputeBuilder.getBuilder(transitMode);
        Planet sun = compute.getPlanets(true).findPlanetById(0);
        if (sun != null)
        {
            sun_text = resources.getString(R.string.SolarSign);
            int sun_index = sun.getSignIndex();
            sun_text += (sun_index > -1 && sun_index <= 21) ? resources.getStringArray(R.array.signs)[sun_index] : "";
        }
        return sun_text;
    }

    public static String planetTable(Context context)
    {
        StringBuilder table = new StringBuilder();

        // ---------------------------------
        // build summary Table of planets
        // wrap planet table with <tt> tags
        // so that the fonts used would span evenly
        table.append("<tt>");
        ZodiaCompute.ComputeBuilder compute = ZodiaCompute.ComputeBuilder.getBuilder(transitMode);
        PlanetList planets = compute.getPlanets(true);
        // The header widths match the row format below so that the columns line up.
        table.append(String.format("%-18s %-13s  %-9s  %s<br>", "Planet", "Longitude", "Speed", "House"));
        table.append("____________________________________________________<br>");
        // The rows iterate over a new PlanetList built from planets.
        for (Planet planet : new PlanetList(planets))
        {
            table.append(String.format(java.util.Locale.getDefault(), "%-18s %13s  %9s  %7.4f<br>",
                    planet.name,
                    formatZodiacDegree(planet.getLongitude()),
                    formatCoordinate(planet.getSpeed(), 2),
                    planet.getHouse()));
        }
        table.append("</tt>");
        // Spaces become &nbsp; so that HTML keeps the padded column widths inside <tt>.
        return table.toString().replace(" ", "&nbsp;");
    }

    public static String houseTable(Context context)
    {
        ZodiaCompute.ComputeBuilder compute = ZodiaCompute.ComputeBuilder.getBuilder(transitMode);
        ArrayList<House> houses = compute.getHouses();
        StringBuilder table = new StringBuilder("<tt>");
        for (House house : houses)
        {
            table.append(String.format("%-5s %10s<br>", house.romanNumeral, formatZodiacDegree(house.mBegin)));
        }
        table.append("</tt>");
        return table.toString().replace(" ", "&nbsp;");
    }

    /**
     * This is a shared flag read by the table and sign methods to choose the radix (false) or
     * transit (true) builder.
     */
    public static boolean transitMode;
    /**
     * These are lazily filled caches indexed by planet number, aspect number and sign index.
     * Indexes must stay below 100, 15 and 12 respectively.
     */
    public static final Bitmap[] planetBitmaps = new Bitmap[100];
    public static final Bitmap[] aspectBitmaps = new Bitmap[15];
    public static final Bitmap[] signBitmaps = new Bitmap[12];

    /**
     * Creates a paint whose colour filter replaces the RGB channels with the given colour while keeping alpha
     * @param color the colour to paint with
     * @return the paint with the colour filter set
     */
    public static Paint tintPaint(int color)
    {
        // This is a 4x5 colour matrix. The RGB rows have zero coefficients and only an offset, so
        // every pixel takes the given colour while the alpha row (0,0,0,1,0) keeps the source
        // alpha. The divisions are integer divisions. For example, 0xFF8000 gives red
        // 0xFF0000/65535 = 255, green 0x8000/255 = 128 and blue 0.
        float[] matrix = {0, 0, 0, 0, (0xFF0000 & color) / 65535, 0, 0, 0, 0, (0xFF00 & color) / 255, 0,
                0, 0, 0, color & 0xFF, 0, 0, 0, 1, 0};
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        return paint;
    }

    /**
     * Returns an aspect ({@link Bitmap}) of a planet. For example, 0 = Conjunction, 1 = opposition etc
     * @param resources the resource objects
     * @param aspectNumber get the aspect of this bitmap according to it's type, 0 = Conjunction,1 = Opposition etc
     * @return a drawable native image resource or null if not found
     */
    public static Bitmap aspectBitmap(Resources resources, int aspectNumber)
    {
        // aspectNumber must be 0 to 14 because it indexes the 15-slot cache before any check is
        // made. Decoded bitmaps are cached for the life of the process.
        if(aspectBitmaps[aspectNumber] == null)
        {
            int resource_bitmap = 0;

            if(aspectNumber == 0)
            {
                resource_bitmap = R.drawable.conjunction;
            }
            else if(aspectNumber == 1)
            {
                resource_bitmap = R.drawable.opposition;
            }
            else if(aspectNumber == 2)
            {
                resource_bitmap = R.drawable.trine;
            }
            else if(aspectNumber == 3)
            {
                resource_bitmap = R.drawable.square;
            }
            else if(aspectNumber == 4)
            {
                resource_bitmap = R.drawable.sextile;
            }
            else if(aspectNumber == 5)
            {
                resource_bitmap = R.drawable.quincunx;
            }
            else if(aspectNumber == 6)
            {
                resource_bitmap = R.drawable.semi_sextile;
            }
            else if(aspectNumber == 7)
            {
                resource_bitmap = R.drawable.semi_square;
            }
            else if(aspectNumber == 8)
            {
                resource_bitmap = R.drawable.sesqui_square;
            }
            else if(aspectNumber == 9)
            {
                resource_bitmap = R.drawable.quintile;
            }
            else if(aspectNumber == 10)
            {
                resource_bitmap = R.drawable.biquintile;
            }
            else if(aspectNumber == 11)
            {
                resource_bitmap = R.drawable.septile;
            }
            else if(aspectNumber == 12)
            {
                resource_bitmap = R.drawable.biseptile;
            }
            else if(aspectNumber == 13)
            {
                resource_bitmap = R.drawable.novile;
            }
            else if(aspectNumber == 14)
            {
                resource_bitmap = R.drawable.binovile;
            }
            else
            {
                Log.e("setDawable=>aspect", "resource " + aspectNumber + " not found");
            }
            if(resource_bitmap != 0)
            {
                aspectBitmaps[aspectNumber] = BitmapFactory.decodeResource(resources, resource_bitmap);
            }
        }

        return aspectBitmaps[aspectNumber];
    }

    /**
     * Returns the icon of a zodiac sign. For example, 0 = Aries, 1 = Taurus etc
     * @param resources the resource objects
     * @param sign get the sign of this bitmap according to it's type, 0 = Aries etc
     * @return a drawable native image resource, glowing if the sign is selected
     */
    public static Bitmap signBitmap(Resources resources, ZodiacSign sign)
    {
        if(signBitmaps[sign.singleSign()] == null)
        {
            int resource_bitmap = 0;

            if(sign.singleSign() == 0)
            {
                resource_bitmap = R.drawable.aries;
            }
            else if(sign.singleSign() == 1)
            {
                resource_bitmap = R.drawable.taurus;
            }
            else if(sign.singleSign() == 2)
            {
                resource_bitmap = R.drawable.gemini;
            }
            else if(sign.singleSign() == 3)
            {
                resource_bitmap = R.drawable.cancer;
            }
            else if(sign.singleSign() == 4)
            {
                resource_bitmap = R.drawable.leo;
            }
            else if(sign.singleSign() == 5)
            {
                resource_bitmap = R.drawable.virgo;
            }
            else if(sign.singleSign() == 6)
            {
                resource_bitmap = R.drawable.libra;
            }
            else if(sign.singleSign() == 7)
            {
                resource_bitmap = R.drawable.scorpio;
            }
            else if(sign.singleSign() == 8)
            {
                resource_bitmap = R.drawable.sagittarius;
            }
            else if(sign.singleSign() == 9)
            {
                resource_bitmap = R.drawable.capricorn;
            }
            else if(sign.singleSign() == 10)
            {
                resource_bitmap = R.drawable.aquarius;
            }
            else if(sign.singleSign() == 11)
            {
                resource_bitmap = R.drawable.pisces;
            }
            if(resource_bitmap != 0)
            {
                signBitmaps[sign.singleSign()] = BitmapFactory.decodeResource(resources, resource_bitmap);
            }
        }
        // The glow is rebuilt on each call. The cache always keeps the plain icon.
        if(sign.selected)
        {
            return glowBitmap(signBitmaps[sign.singleSign()]);
        }
        return signBitmaps[sign.singleSign()];
    }

    /**
     * Returns the icon of a planet, looked up by the planet's drawable name
     * @param context the resources current
     * @param planet the planet whose bitmap is returned
     * @return a drawable native image resource
     */
    public static Bitmap planetBitmap(Context context, Planet planet)
    {
        if (planetBitmaps[planet.getNumber()] == null)
        {
            // Without a lookupKey the cache slot stays null, and a null is returned for the plain
            // case.
            if(planet.lookupKey != null)
            {
                int planet_bitmap = context.getResources().getIdentifier(planet.lookupKey, "drawable",
                        context.getPackageName());
                planetBitmaps[planet.getNumber()] = BitmapFactory.decodeResource(context.getResources(), planet_bitmap);
            }
        }
        // The non-short-circuit | evaluates both flags. Either one produces a new glowing copy.
        if(planet.visible | planet.selected)
        {
            return glowBitmap(planetBitmaps[planet.getNumber()]);
        }
        return planetBitmaps[planet.getNumber()];
    }

    public static Spanned shareHtml(Context context)
    {
        // -----------------------------------------
        // Make AstroMode instance initialized
        AstroMode.init(context);

        int mode = AstroMode.instance.getMode();
        String body = "<html><body>";
        switch (mode)
        {
            case 3:
            {
                // Each getBuilder(transitMode = ...) call also sets the static flag, so the
                // planetTable call that follows reads the same builder. The flag keeps its last
                // value after this method returns: true after modes 3 and 2, false after modes 0
                // and 1.
                body += "<br>Natals planets for "
                        + ZodiaCompute.ComputeBuilder.getBuilder(transitMode = false).names.joinNames() + "<br>";
                // get planets as table
                body += planetTable(context);

                body += "<br>Natals planets for "
                        + ZodiaCompute.ComputeBuilder.getBuilder(transitMode = true).names.joinNames() + "<br>";
                // get planets as table
                body += planetTable(context);
                break;
            }
            case 2:
            {
                body += "<br>Natals planets for "
                        + ZodiaCompute.ComputeBuilder.getBuilder(transitMode = false).names.joinNames() + "<br>";
                // get planets as table
                body += planetTable(context);

                // get transit planets as table
                transitMode = true;
                body += "<br>Transit Planets :<br>";
                body += planetTable(context);
                break;
            }
            case 0:
            {
                transitMode = false;
                body += planetTable(context);
                body += "<br>";
                body += houseTable(context);
                break;
            }
            case 1:
            {
                transitMode = false;
                body += sunSignText(context.getResources()) + "<br>";
                body += ascSignText(context.getResources()) + "<br>";

                body += "<br>Natals planets for "
                        + ZodiaCompute.ComputeBuilder.getBuilder(transitMode).names.joinNames() + "<br>";
                // get the radix planets summary as table
                body += planetTable(context);

                body += "<br>Natals houses for "
                        + ZodiaCompute.ComputeBuilder.getBuilder(transitMode).names.joinNames() + "<br>";
                // get the radix houses summary as table
                body += houseTable(context);
                // Only mode 1 calls Compose.compose after building the body. An unknown mode
                // produces only the share link.
                Compose.compose(context);
                break;
            }
        }
        String share_link = "<br><a "
                + "href=\""
                + "http://play.google.com/store/apps/details?id="
                + context.getPackageName()
                + "\""
                + "> Sent from my "+context.getString(R.string.app_name)+"</a>";
        body += share_link;
        body += "</body></html>";
        // return as marked-up, packed HTML
        return Html.fromHtml(body);
    }

    /**
     * Post-processes the input bitmap to add a white glowing backdrop to be used when object is selected.
     * @param src the input bitmap image
     * @return returns the final glow bitmap
     */
    public static Bitmap glowBitmap(Bitmap src)
    {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(dest);
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        int[] offsetXY = new int[2];
        // The blurred alpha spreads beyond the source bounds, so extractAlpha reports the offset
        // needed to centre it. The glow is clipped to dest, which is the same size as src.
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setColor(0xFFFFFFFF);
        mCanvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
        bmAlpha.recycle();
        // The source is drawn last so that it sits on top of the white glow. src must not be null.
        mCanvas.drawBitmap(src, 0, 0, null);

        return dest;
    }

    public static String chartTitle(Context context)
    {
        StringBuilder builder = new StringBuilder();
        // AstroMode.instance is read without init, so it must already be set.
        AstroMode app_mode = AstroMode.instance;
        AppPreferences preferences = AppPreferences.getInstance(context);
        ZodiaCompute.ComputeBuilder radix_compute = ZodiaCompute.ComputeBuilder.getBuilder(false);
        ZodiaCompute.ComputeBuilder transit_compute = ZodiaCompute.ComputeBuilder.getBuilder(true);
        NameList names = radix_compute.names;
        NameList trans_names = transit_compute.names;
        String date;
        String time;
        double longitude;
        double latitude;
        // A dual chart takes its date, time and coordinates from the transit builder, and a single
        // chart takes them from the radix builder. A null localTime returns an empty title.
        if(!app_mode.isDualChartMode())
        {
            if(radix_compute.localTime == null)
            {
                return builder.toString();
            }
            date = DateFormat.getDateInstance(DateFormat.LONG).format(radix_compute.localTime);
            time = DateFormat.getTimeInstance(DateFormat.SHORT).format(radix_compute.localTime);
            longitude = radix_compute.longitude;
            latitude = radix_compute.latitude;
        }
        else
        {
            if(transit_compute.localTime == null)
            {
                return builder.toString();
            }
            date = DateFormat.getDateInstance(DateFormat.LONG).format(transit_compute.localTime);
            time = DateFormat.getTimeInstance(DateFormat.SHORT).format(transit_compute.localTime);
            longitude = transit_compute.longitude;
            latitude = transit_compute.latitude;
        }
        switch (app_mode.getMode())
        {
            case 0:
            {
                Address address = radix_compute.location;
                if(address != null)
                {
                    // When LocationMode is on, the stored locality and country take precedence
                    // over the computed address. An empty stored locality falls back to the
                    // coordinates.
                    if(AppPreferences.getBooleanSetting("LocationMode"))
                    {
                        if(!AppPreferences.getStringSetting("locality").equals(""))
                        {
                            builder.append(context.getResources().getString(
                                    R.string.chart_title_noname, date, time, AppPreferences.getStringSetting
                                            ("locality")
                                            + ", "
                                            + AppPreferences.getStringSetting("country")));
                        }
                        else
                        {
                            builder.append(context.getResources().getString(
                                    R.string.chart_title_noname_noaddress, date, time,
                                    formatLongitude(longitude),
                                    formatLatitude(latitude)));
                        }
                    }
                    else
                    {
                        builder.append(context.getResources().getString(
                                R.string.chart_title_noname, date, time, address.locality
                                + ", " + address.country));
                    }
                }
                else
                {
                    builder.append(context.getResources().getString(
                            R.string.chart_title_noname_noaddress, date, time,
                            formatLongitude(longitude),
                            formatLatitude(latitude)));
                }
                break;
            }
            case 1:
            {
                // Exactly one name entry gives a personal title. Zero or several entries give the
                // composite title followed by the joined names.
                NameEntry single_item
                        = names.size() == 1 ? names.get(0) : null;
                if(single_item != null)
                {
                    String name = single_item.getName();
                    if(single_item.getLocality().equals(""))
                    {
                        builder.append(context.getResources().getString(
                                R.string.chart_title_noaddress, name, date, time,
                                formatLongitude(single_item.longitude),
                                formatLatitude(single_item.latitude)));
                    }
                    else
                    {
                        builder.append(context.getResources().getString(
                                R.string.chart_title, name, date, time,
                                single_item.getLocality() + ", "
                                        + single_item.getCountry()));
                    }
                }
                else
                {
                    String composite_name = names.joinNames();
                    builder.append(context.getResources().getString(R.string.chart_composite_title));
                    builder.append(composite_name);
                }
                break;
            }
            case 2:
            {
                // The address comes from the transit builder, but the name comes from the radix
                // names.
                Address address = transit_compute.location;

                String name;
                String composite_name = names.joinNames();
                name = composite_name;
                if(address != null)
                {
                    if(AppPreferences.getBooleanSetting("LocationMode"))
                    {
                        if(!AppPreferences.getStringSetting("locality").equals(""))
                        {
                            builder.append(context.getResources().getString(
                                    R.string.transit_title, name, date, time,
                                    AppPreferences.getStringSetting("locality")
                                            + ", "
                                            + AppPreferences.getStringSetting("country")));
                        }
                        else
                        {
                            builder.append(context.getResources().getString(
                                    R.string.transit_title_noaddress, name, date, time,
                                    formatLongitude(longitude),
                                    formatLatitude(latitude)));
                        }
                    }
                    else
                    {
                        builder.append(context.getResources().getString(
                                R.string.transit_title, name, date, time, address.locality
                                + ", " + address.country));
                    }
                }
                else
                {
                    builder.append(context.getResources().getString(
                            R.string.transit_title_noaddress, name, date, time,
                            formatLongitude(longitude),
                            formatLatitude(latitude)));
                }
                break;
            }
            case 3:
            {
                String first_entry = names.joinNames();
                String second_entry = trans_names.joinNames();
                builder.append(context.getResources().getString(R.string.synastry_title, first_entry, second_entry));
                break;
            }
        }

        return builder.toString();
    }

    /*
    * Format the aspect string an array of items
    * @param resources the resources
    * @param planet the planet to loop fo aspects
    * @param includeHex include the aspect colour as hex value
    * @return string array
    */
    public static String[] aspectLines(Resources resources, Planet planet, boolean includeHex)
    {
        AspectList aspects = planet.getAspects();
        // The loop iterates over a new AspectList built from the planet's aspects.
        AspectList aspectDeviations = new AspectList( aspects );
        // The array is sized for every aspect. Aspects that involve neither side of this planet
        // leave trailing null entries.
        String[] aspectStrings = new String[aspectDeviations.size()];
        int index = 0;
        for (Aspect aspect : aspectDeviations)
        {
            String aspect_name;
            // The mask drops alpha. For example, 0xFF336699 gives "#336699".
            String hexColor = String.format("#%06X", (0xFFFFFF & aspect.getColor()));
            // The line names the other planet of the pair.
            if(planet.equals(aspect.firstPlanet))
            {
                aspect_name = aspect.label;
                String second_name = aspect.secondPlanet.name;
                if(includeHex)
                    aspectStrings[index++] = resources.getString(R.string.aspect_short_line_color,
                            aspect_name, second_name, aspect.formatDeviation(), hexColor);
                else
                    aspectStrings[index++] = resources.getString(R.string.aspect_short_line,
                            aspect_name, second_name, aspect.formatDeviation());
            }
            else if(planet.equals(aspect.secondPlanet))
            {
                aspect_name = aspect.label;
                String first_name = aspect.firstPlanet.name;
                if(includeHex)
                    aspectStrings[index++] = resources.getString(R.string.aspect_short_line_color,
                            aspect_name, first_name, aspect.formatDeviation(), hexColor);
                else
                    aspectStrings[index++] = resources.getString(R.string.aspect_short_line,
                            aspect_name, first_name, aspect.formatDeviation());
            }
        }
        return aspectStrings;
    }
}
