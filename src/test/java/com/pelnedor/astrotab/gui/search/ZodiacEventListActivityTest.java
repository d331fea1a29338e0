/*
 * Tests the list of found spans for a saved transit search in mode 2. setUp saves a Transit
 * history of two snapshots, the second holding one span that starts two days from now and ends
 * three days later, binds a created compute service, and opens ZodiacEventListActivity on position
 * 1. The tests compare the row texts with DisplayHelper.eventNotifications, use the row menu for
 * calendar, details, begin and end, and clear the list.
 */
package com.pelnedor.astrotab.gui.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.data.ZodiacEvent;
import app.filter.Criteria;
import app.filter.SearchHistory;
import app.filter.SearchSnapshot;

@RunWith(RobolectricTestRunner.class)
public class ZodiacEventListActivityTest {
    Application app;
    ZodiacEvent span;
    ZodiacEventListActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        AstroMode.instance.setMode(2);
        Calendar c = Calendar.getInstance();
        span = new ZodiacEvent();
        span.type = 3;
        // From now, plus 2 days for the start and 3 more for the end.
        c.add(Calendar.DAY_OF_MONTH, 2);
        span.startDate = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 3);
        span.endDate = c.getTime();
        // The midpoint, 1.5 days after the start, is what a goto to the middle uses.
        span.lastUpdate = new Date((span.startDate.getTime() + span.endDate.getTime()) / 2);
        ArrayList<Criteria> criteria = new ArrayList<>();
        criteria.add(new Criteria(span.startDate, span.endDate));
        SearchSnapshot s = new SearchSnapshot(1, criteria);
        s.cursor.add(span);
        SearchHistory h = new SearchHistory();
        // The first snapshot holds no events, so position 1 selects the one holding the span.
        h.add(new SearchSnapshot(1, criteria));
        h.add(s);
        h.save(app, "Transit");
        ZodiaComputeService service = Robolectric.buildService(ZodiaComputeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZodiaComputeService.class), service.onBind(null));
        activity = Robolectric.buildActivity(ZodiacEventListActivity.class,
                new Intent(app, ZodiacEventListActivity.class).putExtra("SearchItemPosition", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A plain tap on row 0 opens its menu, and index picks the item.
     */
    void pick(int index) {
        activity.list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSpanShowsFromAndToAndGoesToTheCalendar() {
        assertEquals(app.getString(R.string.zodiac_event_title), activity.getTitle().toString());
        // The expected texts come from the same helper and referenceDate the activity uses, so the
        // test follows its format rather than fixed strings.
        String[] texts = DisplayHelper.eventNotifications(app.getResources(), span, ZodiacEventListActivity.referenceDate);
        assertEquals(texts[0], ((TextView) activity.list.getChildAt(0).findViewById(R.id.from)).getText().toString());
        assertEquals(texts[1], ((TextView) activity.list.getChildAt(0).findViewById(R.id.to)).getText().toString());
        assertFalse(texts[0].isEmpty());

        // Item 4 starts a calendar insert whose begin and end are the span's dates in
        // milliseconds.
        pick(4);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(span.startDate.getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(span.endDate.getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // Item 3 shows the span's details in the fragment tagged zodiacevent.
        pick(3);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("zodiacevent"));

        // Items 1 and 2 set the result, whose where extra is begin or end; the later pick replaces
        // the earlier result.
        pick(1);
        assertEquals("begin", shadowOf(activity).getResultIntent().getStringExtra("where"));
        pick(2);
        assertEquals("end", shadowOf(activity).getResultIntent().getStringExtra("where"));

        // a span from yesterday to tomorrow reads as such, without the date as well
        Calendar c = Calendar.getInstance();
        c.setTime(ZodiacEventListActivity.referenceDate);
        // The span moves to one day before and one day after referenceDate, so each text gets the
        // yesterday or tomorrow label in brackets before the combined string.
        c.add(Calendar.DAY_OF_YEAR, -1);
        span.startDate = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 2);
        span.endDate = c.getTime();
        texts = DisplayHelper.eventNotifications(app.getResources(), span, ZodiacEventListActivity.referenceDate);
        assertEquals("[" + app.getString(R.string.notif_yesterday) + "] " + app.getString(R.string.notif_begin_combined), texts[0]);
        assertEquals("[" + app.getString(R.string.notif_tomorrow) + "] " + app.getString(R.string.notif_end_combined), texts[1]);
    }

    @Test
    public void clearEmptiesTheList() {
        // Options item 0 clears the list.
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.list.getCount());
    }
}
