/*
 * Tests the place picker opened from the name editor. With a network, the dialog holds a
 * GeoNamesPicker that searches the server run by the class rule. Without one, it holds a
 * ManualLocationDialog where coordinates and zone are typed in. The tests drive the editor, picker
 * and dialog buttons, and wait for background searches with await. They then check the rows saved
 * in names.db, the ComputeBuilder fields, the picker state kept across a save and restore, and the
 * enabled state of the zone lists.
 */
package app.location;

import static app.listeners.NameListHost.await;
import static app.listeners.NameListHost.idle;
import static app.listeners.NameListHost.person;
import static app.listeners.NameListHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import app.billing.AstroTime;
import app.listeners.NameEditFragment;
import app.listeners.NameListFragment;
import app.listeners.NameListHost;

/** The place of a person: GeoNames search by name and near the coordinates (against the stand-in server), or typed in without a network. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerFragmentTest {
    /**
     * One server serves every test in the class; it starts before the first test and stops after
     * the last.
     */
    @ClassRule
    public static final GeoNamesHost geoNames = new GeoNamesHost();

    /** Taps the editor's place and returns the picker dialog. */
    static LocationPickerDialog openPicker(NameEditFragment editor) {
        // Tapping the place adds the picker under the tag "locationPicker", and idle lets it show
        // its dialog.
        editor.locationText.performClick();
        idle();
        return (LocationPickerDialog) ((LocationPickerFragment) editor.getChildFragmentManager().findFragmentByTag("locationPicker")).getDialog();
    }

    /**
     * Each item is followed by ';', so one place gives "Paris, Île-de-France, France;" and an
     * empty adapter gives "".
     */
    static String names(SpinnerAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            s.append(adapter.getItem(i)).append(';');
        return s.toString();
    }

    @Test
    public void findsAPlaceByNameAndTakesItsTimeZone() throws Exception {
        NameListFragment list = NameListHost.start();
        NameEditFragment editor = NameListHost.openAdd(list);
        editor.nameEntry.setText("Eve");
        // Calendar months start at 0, so this is 10 January 1990 at 06:15.
        editor.birthDate.set(1990, Calendar.JANUARY, 10, 6, 15);
        LocationPickerDialog dialog = openPicker(editor);
        GeoNamesPicker picker = (GeoNamesPicker) dialog.picker;
        // first a search near 0, 0: nothing there
        await(() -> picker.locationSpinner.getAdapter() != null);
        assertEquals(0, picker.locationSpinner.getAdapter().getCount());

        picker.searchField.setText("saint etienne");
        picker.searchButton.performClick();
        await(() -> picker.locationSpinner.getAdapter().getCount() > 0);
        assertEquals("Saint-Étienne, Auvergne-Rhône-Alpes, France;", names(picker.locationSpinner.getAdapter()));
        assertEquals("Europe/Paris", picker.getCalendar().getTimeZone().getID());
        // 10 January is outside summer time in Europe/Paris, so the offset is the standard +1:00.
        assertEquals("+1:00", dialog.offsetView.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Saint-Étienne, Auvergne-Rhône-Alpes, France", editor.locationText.getText().toString());

        editor.okButton.performClick();
        idle();
        // The stored row keeps the typed birth time and offset 1.00, with the found place's
        // coordinates, locality and country.
        assertEquals(Arrays.asList("Eve|1990-01-10 06:15:00|1.00|45.4339|4.39|Saint-Étienne|France"),
                rows("birth_date, printf('%.2f', birth_offset), round(latitude, 4), round(longitude, 4), locality, country"));
        // her chart is computed for that place
        NameListHost.row(list, "", "Eve").findViewById(R.id.row_primary).performClick();
        ComputeBuilder builder = ComputeBuilder.getBuilder(false);
        // applyName loads the name's place and offset into the builder's fields that are checked
        // below.
        builder.applyName(builder.names.get(0));
        // The tolerance of 1e-4 covers the difference between the stored 45.43389 and the row
        // value rounded to 45.4339.
        assertEquals(45.43389, builder.latitude, 1e-4);
        assertEquals(4.39, builder.longitude, 1e-4);
        assertEquals(1.0, builder.utcOffset, 1e-6);
    }

    @Test
    public void aFailedSearchKeepsThePlacesFoundBefore() throws Exception {
        GeoNamesPicker picker = (GeoNamesPicker) openPicker(NameListHost.openAdd(NameListHost.start())).picker;
        picker.searchField.setText("united kingdom");
        picker.searchButton.performClick();
        // "united kingdom" gives three places; index 1 is Edinburgh, as the check below shows.
        await(() -> picker.locationSpinner.getCount() == 3);
        // the network goes, the next search fails, and the user picks one of the places shown
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        picker.searchButton.performClick();
        // The switcher returns to its first child when the failed search ends; the three earlier
        // places are still in the spinner.
        await(() -> picker.searchSwitcher.getDisplayedChild() == 0);
        picker.locationSpinner.setSelection(1);
        idle();
        assertEquals("Edinburgh", picker.getLocality());
    }

    @Test
    public void searchesNearTheCoordinatesAndCancelKeepsThePlace() throws Exception {
        NameListFragment list = NameListHost.start(person("Pat", false, 1970, 48.8, 2.3));
        // Item 0 of the context menu opens the editor for Pat under the tag "editName".
        NameListHost.contextItem(NameListHost.row(list, "", "Pat"), 0);
        NameEditFragment editor = (NameEditFragment) list.getChildFragmentManager().findFragmentByTag("editName");
        String place = editor.locationText.getText().toString();
        LocationPickerDialog dialog = openPicker(editor);
        GeoNamesPicker picker = (GeoNamesPicker) dialog.picker;
        await(() -> picker.locationSpinner.getAdapter() != null);
        // The search near 48.8, 2.3 made when the picker opens finds Paris alone.
        assertEquals("Paris, Île-de-France, France;", names(picker.locationSpinner.getAdapter()));
        // Cancel leaves the editor's place text and its latitude of 48.8 untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(place, editor.locationText.getText().toString());
        assertEquals(48.8, editor.latitude, 1e-5);

        LocationPickerDialog again = openPicker(editor);
        await(() -> ((GeoNamesPicker) again.picker).locationSpinner.getAdapter() != null);
        // OK takes the found Paris, whose coordinates 48.8534 and 2.3488 replace the typed 48.8
        // and 2.3 in the saved row.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.okButton.performClick();
        idle();
        assertEquals(Arrays.asList("Pat|48.8534|2.3488|Paris|Île-de-France"), rows("round(latitude, 4), round(longitude, 4), locality, admin"));
    }

    @Test
    public void withoutANetworkThePlaceIsTypedIn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the picker opens, so the dialog holds the manual picker.
        shadowOf(cm).setActiveNetworkInfo(null);
        NameListFragment list = NameListHost.start();
        NameEditFragment editor = NameListHost.openAdd(list);
        editor.nameEntry.setText("Syd");
        editor.birthDate.set(2000, Calendar.JANUARY, 10, 6, 15);
        // The birth time's zone is Sydney, so the zone lists come up on it.
        editor.birthDate = AstroTime.withZone(editor.birthDate, TimeZone.getTimeZone("Australia/Sydney"));
        LocationPickerDialog dialog = openPicker(editor);
        ManualLocationDialog picker = (ManualLocationDialog) dialog.picker;
        picker.latitudeDegreesEdit.setText("33");
        picker.latitudeMinutesEdit.setText("52");
        // The hemisphere button makes the latitude south: -(33 + 52/60) = -33.8667. The longitude
        // below is 151 + 12/60 = 151.2.
        picker.northSouthButton.performClick();
        picker.longitudeDegreesEdit.setText("151");
        picker.longitudeMinutesEdit.setText("12");
        // the zone lists come up on the birth time's zone, then the user picks another one in them
        await(() -> picker.timeZoneIds.contains("Australia/Sydney") && picker.timeZoneIdSpinner.isEnabled());
        assertEquals("Australia/Sydney", picker.timeZoneIdSpinner.getSelectedItem());
        // 10 January is summer in Sydney, so the DST box starts checked.
        assertTrue(dialog.dstBox.isChecked());
        picker.timeZoneNameSpinner.setSelection(picker.timeZoneNames.indexOf(TimeZone.getTimeZone("Australia/Brisbane").getDisplayName()));
        await(() -> picker.timeZoneIds.contains("Australia/Brisbane") && picker.timeZoneIdSpinner.isEnabled());
        picker.timeZoneIdSpinner.setSelection(picker.timeZoneIds.indexOf("Australia/Brisbane"));
        // Brisbane keeps no summer time, so its offset is +10:00; the row stores it as 10.00
        // beside the unchanged 06:15.
        assertEquals("+10:00", dialog.offsetView.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.okButton.performClick();
        idle();
        assertEquals(Arrays.asList("Syd|2000-01-10 06:15:00|10.00|-33.8667|151.2"),
                rows("birth_date, printf('%.2f', birth_offset), round(latitude, 4), round(longitude, 4)"));
    }

    @Test
    public void anEmptyTypedFieldCountsAsZero() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NameListFragment list = NameListHost.start();
        NameEditFragment editor = NameListHost.openAdd(list);
        editor.nameEntry.setText("Zed");
        LocationPickerDialog dialog = openPicker(editor);
        ManualLocationDialog picker = (ManualLocationDialog) dialog.picker;
        picker.latitudeDegreesEdit.setText("33");
        // Empty fields count as 0, so the latitude is 33 + 0/60 = 33 and the longitude is 0 +
        // 12/60 = 0.2.
        picker.latitudeMinutesEdit.setText("");
        picker.longitudeDegreesEdit.setText("");
        picker.longitudeMinutesEdit.setText("12");
        // the user goes through the four fields and back, then confirms
        for (EditText field : new EditText[] {picker.latitudeDegreesEdit, picker.latitudeMinutesEdit, picker.longitudeDegreesEdit, picker.longitudeMinutesEdit, picker.latitudeDegreesEdit})
            field.requestFocus();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.okButton.performClick();
        idle();
        assertEquals(Arrays.asList("Zed|33|0.2"), rows("round(latitude, 4), round(longitude, 4)"));
    }

    @Test
    public void bothPickersKeepTheirCoordinatesAcrossASavedState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Pickers i and i + 2 are of the same type; each state saved from one is restored into a
        // fresh one.
        LocationPickerView[] pickers = {new GeoNamesPicker(new FrameLayout(app)), new ManualLocationDialog(new FrameLayout(app)),
                new GeoNamesPicker(new FrameLayout(app)), new ManualLocationDialog(new FrameLayout(app))};
        for (LocationPickerView picker : pickers)
            picker.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")));
        for (int i = 0; i < 2; i++) {
            // 45.5 and -4.25 are exact in binary, so the 1e-9 tolerance below is enough.
            pickers[i].setCoordinates(45.5, -4.25);
            pickers[i + 2].onRestoreInstanceState(pickers[i].onSaveInstanceState());
            assertEquals(45.5, pickers[i + 2].getLatitude(), 1e-9);
            assertEquals(-4.25, pickers[i + 2].getLongitude(), 1e-9);
        }
    }

    @Test
    public void aManualPickerInADisabledPlaceKeepsItsZoneListsDisabled() throws Exception {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // The container is disabled before the picker is built inside it.
        container.setEnabled(false);
        ManualLocationDialog picker = new ManualLocationDialog(container);
        picker.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")));
        // The zone lists fill in the background; once their adapter is set, both spinners must
        // still be disabled.
        await(() -> picker.timeZoneNameSpinner.getAdapter() != null);
        assertFalse(picker.timeZoneNameSpinner.isEnabled() || picker.timeZoneIdSpinner.isEnabled());
    }
}
