/*
 * Checks end to end that a name search in mode 1 keeps only the women whose Sun is in Pisces and
 * not in house 10. Four people are saved to the names database, a created compute service is
 * bound, and the search editor is filled with gender, sign and house criteria. Storing and
 * displaying starts the search, and its result activity lists the matches. Returning a chosen name
 * finishes the search list and puts that name at the head of the chart builder's names.
 */
package com.pelnedor.astrotab.gui.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.chart.NameListActivity;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.billing.AstroMode;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.ChartRepository;
import app.names.NamesDbManager;
import app.ui.criteria.GenderCriteriaView;
import app.ui.criteria.HouseCriteriaView;
import app.ui.criteria.SearchEditFragment;
import app.ui.criteria.SignCriteriaView;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityNamesTest {

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * month is 1-based and becomes Calendar's 0-based month; the year is fixed at 2024, minutes at
     * 0, and the remaining numeric and text fields are zero or empty.
     */
    static NameEntry person(String name, boolean female, int month, int day, int hour) {
        return new NameEntry(name, female, new GregorianCalendar(2024, month - 1, day, hour, 0), 0f, 0.0, 0.0, "", "", "");
    }

    /**
     * The editor's first child is the add row; its click opens a list dialog in which item picks
     * the kind of criterion, and the new view follows the existing ones.
     */
    static void addCriterion(SearchEditFragment f, int item) {
        f.criteriaView.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void nameSearchFindsTheWomenWithTheSunInPiscesOutOfTheTenthHouse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        AstroMode.instance.setMode(1);
        // swetest, Placidus at 0N 0E: the Sun (25 Pisces) is in house 10 on 15.3.2024 from 10:09 to 12:09 UT, in
        // house 8 from 14:09 to 16:09 UT; on 1.8.2024 it is in Leo
        NameList people = new NameList();
        // At 11:00 Ann's Sun is in house 10, which the exclusive house criterion rejects; Bob is a
        // man and Dee's Sun is in Leo, so only Cid should remain.
        people.add(person("Ann", true, 3, 15, 11));
        people.add(person("Bob", false, 3, 15, 15));
        people.add(person("Cid", true, 3, 15, 15));
        people.add(person("Dee", true, 8, 1, 15));
        new NamesDbManager(app).saveNames(people, true, false);
        ChartRepository.getInstance(app).getDatabase();
        ZodiaComputeService service = Robolectric.buildService(ZodiaComputeService.class).create().get();
        // Binding to ZodiaComputeService hands back this service's binder, so the activity talks
        // to the created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZodiaComputeService.class), service.onBind(null));

        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        // Row 0 opens the editor for a new search under the tag editSearch, which already holds
        // the gender view as child 1.
        a.list.performItemClick(a.list.getChildAt(0), 0, 0);
        idle();
        SearchEditFragment f = (SearchEditFragment) a.getSupportFragmentManager().findFragmentByTag("editSearch");
        GenderCriteriaView gender = (GenderCriteriaView) f.criteriaView.getChildAt(1);
        gender.genderGroup.check(R.id.radioWoman);
        addCriterion(f, 2);
        SignCriteriaView sign = (SignCriteriaView) f.criteriaView.getChildAt(2);
        sign.planetSpinner.setSelection(2); // the Sun
        sign.signSpinner.setSelection(11); // Pisces
        addCriterion(f, 1);
        HouseCriteriaView house = (HouseCriteriaView) f.criteriaView.getChildAt(3);
        house.planetSpinner.setSelection(2);
        house.houseSpinner.setSelection(9); // house 10
        // With the exclusive button the house criterion asks for the Sun outside house 10, which
        // is why Ann is left out.
        house.exclusiveGroup.check(R.id.ExclusiveButton);
        idle();
        f.storeDisplayButton.performClick();
        ShadowActivity.IntentForResult next = null;
        // The search runs off the main thread, so this polls up to 2400 times at 50 ms (about two
        // minutes), idling the main looper each time; next stays null if no activity was started.
        for (int i = 0; i < 2400 && next == null; i++) { Thread.sleep(50); idle(); next = shadowOf(a).getNextStartedActivityForResult(); }
        assertEquals("astrotab.action.SEARCH", next.intent.getAction());
        assertEquals(2, next.requestCode);

        NameListActivity names = Robolectric.buildActivity(NameListActivity.class, next.intent).setup().get();
        idle();
        // Of the four people only Cid is a woman, has the Sun in Pisces and does not have it in
        // house 10.
        assertEquals(1, names.fragment.names.size());
        assertEquals("Cid", names.fragment.names.get(0).getName());

        // the chosen name becomes the chart's name
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setAction("Cid"));
        assertTrue(a.isFinishing());
        assertEquals("Cid", ZodiaCompute.ComputeBuilder.getBuilder(false).names.get(0).getName());
    }
}
