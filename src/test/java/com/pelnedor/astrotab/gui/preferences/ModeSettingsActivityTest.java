/*
 * Robolectric tests of ModeSettingsActivity opened with true, covering the planet list editor, the
 * composite editor and the speed slider. The planet list dialog edits the static
 * PlanetListFragment2.planets through a DragSortListView; OK saves the list to SettingsDatabase
 * and the compute service uses it. EditCompositeActivity checks the name, then the picture, before
 * building a composite from its parent rows. ids, saved and strength turn the list, the saved
 * settings and the aspect weights into values that can be compared before and after.
 */
package com.pelnedor.astrotab.gui.preferences;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;

import com.mobeta.android.dslv.DragSortListView;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.PlanetList;
import app.filter.AppPreferences;
import app.names.SettingsDatabase;
import app.preferences.ConditionRowView;
import app.preferences.ParentRowView;
import app.preferences.PlanetListFragment2;
import app.preferences.SliderPreferenceFragment;

/** The skymap mode's planet list, composite editor and speed slider, with the full version. */
@RunWith(RobolectricTestRunner.class)
public class ModeSettingsActivityTest {

    /**
     * Joins the planet numbers in list order with single spaces; Sun and Moon give "0 1".
     */
    static String ids(PlanetList planets) {
        StringBuilder s = new StringBuilder();
        for (Planet p : planets) s.append(p.getNumber()).append(' ');
        return s.toString().trim();
    }

    /**
     * Reads back the saved primary planet list, so it can be compared with what the dialog shows.
     */
    static String saved() {
        PlanetList saved = new PlanetList();
        new SettingsDatabase(RuntimeEnvironment.getApplication()).loadPlanets(saved, false);
        return ids(saved);
    }

    /**
     * The sum of all natal aspect strengths changes when the speed setting weighs the aspects
     * differently.
     */
    static int strength() {
        int sum = 0;
        for (Aspect a : ComputeBuilder.getBuilder(false).getNatalAspects()) sum += a.strength;
        return sum;
    }

    @Test
    public void planetsAddedRemovedAndReorderedAreSavedAndComputed() throws Exception {
        PlanetListFragment2 list = dialog(open(ModeSettingsActivity.class, 0, true), "planets", PlanetListFragment2.class);
        // (the list is static: it may hold the composite of the other test)
        assertTrue(ids(PlanetListFragment2.planets).startsWith("70 69 0 1 2 3 4 5 6 7 8 9"));
        DragSortListView rows = list.listView;
        // Row 0 opens the add-planet dialog: 13 candidates, the first being the mean node.
        rows.performItemClick(rows.getChildAt(0), 0, 0); // "add planet": the enabled planets not shown yet
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(13, add.getListView().getCount());
        assertEquals("North Node (mean)", add.getListView().getAdapter().getItem(0));
        shadowOf(add).clickOnItem(0);
        rows.removeItem(11); // Pluto, after DSLV's remove animation
        // Advancing the clock one second and idling finishes the removal before the next move.
        // Starting from 70 69 0 1 … 9, index 11 is 9, so 9 is removed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        // Moving row 2, the Sun (id 0), to the top gives 0 70 69 1 … 8, and the added node, number
        // 10, ends the list.
        rows.moveItem(2, 0); // the Sun first
        ok(list);
        assertRestarted();
        String shown = ids(PlanetListFragment2.planets);
        assertTrue(shown, shown.startsWith("0 70 69 1 2 3 4 5 6 7 8 ") && shown.endsWith(" 10") && !shown.contains(" 9 "));
        // The saved list, the list shown and the computed chart must all have the same order.
        assertEquals(shown, saved());
        PlanetList computed = compute().primaryResult.getPlanets();
        assertEquals(shown, ids(computed));
        assertEquals(280.37, computed.findPlanetById(0).getLongitude(), 0.01);
        assertEquals(125.04, computed.findPlanetById(10).getLongitude(), 0.01); // the mean node at J2000
    }

    @Test
    public void aCompositeMadeInTheEditorIsComputedFromItsParents() throws Exception {
        PlanetListFragment2 list = dialog(open(ModeSettingsActivity.class, 0, true), "planets", PlanetListFragment2.class);
        // Row 1 opens the add-composite dialog.
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1); // "add composite"
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // with no condition
        // The editor is built from the intent the dialog started.
        EditCompositeActivity e = Robolectric.buildActivity(EditCompositeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The name is checked first and the picture second; each failed OK shows a toast and keeps
        // the editor open.
        e.findViewById(R.id.Ok).performClick();
        assertEquals("enter a name for the new planet", ShadowToast.getTextOfLatestToast());
        e.compositeNameField.setText("Lot");
        e.findViewById(R.id.Ok).performClick();
        assertEquals("select a picture for the new planet", ShadowToast.getTextOfLatestToast());
        ExpandableHeightGridView pictures = e.findViewById(R.id.CompositeImageGrid);
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        ConditionRowView condition = (ConditionRowView) e.conditionGroup.getChildAt(0);
        condition.valueEdit.setText("30");
        condition.parentList.getChildAt(0).performClick(); // "add parent"
        ParentRowView sun = (ParentRowView) condition.parentList.getChildAt(1), moon = (ParentRowView) condition.parentList.getChildAt(2);
        sun.planetSpinner.setSelection(2);
        sun.operatorSpinner.setSelection(1); // Sun - 30
        moon.planetSpinner.setSelection(3);
        moon.operatorSpinner.setSelection(2); // then the average with the Moon
        // Idling lets the spinner selections take effect before OK.
        idle();
        e.findViewById(R.id.Ok).performClick();
        idle();
        // Once the name, the picture and the parents are valid, OK finishes the editor.
        assertTrue(e.isFinishing());
        // The new composite is added at the end of the static list.
        Planet lot = PlanetListFragment2.planets.get(PlanetListFragment2.planets.size() - 1);
        assertEquals("Lot", lot.name);
        assertEquals("fortune2", lot.lookupKey);
        ok(list);
        // After OK, the saved list ends with the composite's number.
        assertTrue(saved().endsWith(" " + lot.getNumber()));
        // Sun 280.37, Moon 223.32: (250.37 + 223.32) / 2
        assertEquals(236.85, compute().primaryResult.getPlanets().findPlanetById(lot.getNumber()).getLongitude(), 0.02);
    }

    @Test
    public void theSpeedSliderWeighsTheAspects() throws Exception {
        PreferenceFragmentCompat page = open(ModeSettingsActivity.class, 0, true);
        int strength = strength();
        assertNotEquals(0, strength);
        SliderPreferenceFragment slider = dialog(page, "SkymapSpeed", SliderPreferenceFragment.class);
        SeekBar bar = slider.getDialog().findViewById(R.id.slider_preference_seekbar);
        // The slider opens at progress 19.
        assertEquals(19, bar.getProgress());
        for (int i = 0; i < 9; i++)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // After nine left-key presses and OK, the stored SkymapSpeed must be exactly 1.0.
        ok(slider);
        assertEquals(1.0f, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getFloatSetting("SkymapSpeed"), 0);
        // Computing again with the new speed changes the aspect strengths, and so their sum.
        compute();
        assertNotEquals(strength, strength());
    }
}
