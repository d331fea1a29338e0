/*
 * Lets the user type a location by hand: degrees and minutes for latitude and longitude with N/S
 * and E/W buttons, plus one spinner of time zone display names and one of time zone IDs. At
 * construction TimeZoneNameLoader fills the name spinner. Picking a name runs TimeZoneIdLoader,
 * and picking an ID moves calendar into that zone and reports calendar, latitude and longitude to
 * the listener. Coordinates enter through setCoordinates and are read back by reparsing the
 * fields. setCalendar must come before either loader finishes, since both onPostExecute calls read
 * calendar's zone.
 */
package app.location;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.pelnedor.astrotab.R;

import app.oblanex.AngleUtil;
import app.billing.AstroTime;
import app.interpretation.ActionClickListener;
import app.interpretation.ToggleClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public final class ManualLocationDialog extends LocationPickerView {
    /**
     * The loaders collect both lists on a worker thread and pass them to spinner adapters. The
     * name list is filled there before its adapter exists; each ID refill clears the same list
     * object in place on the main thread.
     */
    public final ArrayList timeZoneIds = new ArrayList();
    /**
     * Holds one entry per distinct time zone display name, in the order TimeZone.getAvailableIDs
     * lists the zones. Positions match the name spinner's, so its listener reads the chosen name
     * with get(position).
     */
    public final ArrayList timeZoneNames = new ArrayList();
    public Button eastWestButton;
    public EditText latitudeDegreesEdit;
    public EditText latitudeMinutesEdit;
    public EditText longitudeDegreesEdit;
    public EditText longitudeMinutesEdit;
    public Button northSouthButton;
    public Spinner timeZoneIdSpinner;
    public Spinner timeZoneNameSpinner;
    /**
     * Stays null until setCalendar. The ID listener replaces it on each ID choice, and both
     * loaders read its zone to pick their selection.
     */
    public Calendar calendar;
    /**
     * Cached signed coordinates, updated only by setCoordinates, getLatitude and getLongitude. The
     * ID listener and onSaveInstanceState use these cached values, not the text in the fields.
     */
    public double latitude = 0;
    public double longitude = 0;

    public ManualLocationDialog(FrameLayout container) {
        super(container);
        LayoutInflater inflater =
                (LayoutInflater) container
                        .getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout inside container, which is why every
        // view below is looked up on container.
        inflater.inflate(R.layout.dialog_manual_localization, container, true);
        latitudeDegreesEdit = container.findViewById(R.id.latitude_edit);
        latitudeDegreesEdit.setOnFocusChangeListener(new LatitudeFocusListener(this));
        latitudeMinutesEdit = container.findViewById(R.id.latitude_edit_2);
        latitudeMinutesEdit.setOnFocusChangeListener(new LatitudeInputListener(this));
        longitudeDegreesEdit = container.findViewById(R.id.longitude_edit);
        longitudeDegreesEdit.setOnFocusChangeListener(new LongitudeFocusListener(this));
        longitudeMinutesEdit = container.findViewById(R.id.longitude_edit_2);
        longitudeMinutesEdit.setOnFocusChangeListener(new LongitudeInputListener(this));
        northSouthButton = container.findViewById(R.id.N_S);
        northSouthButton.setOnClickListener(new ActionClickListener(this, 1));
        eastWestButton = container.findViewById(R.id.E_W);
        eastWestButton.setOnClickListener(new ToggleClickListener(this, 1));
        timeZoneIdSpinner = container.findViewById(R.id.TimeZoneIdSpinner);
        timeZoneIdSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    final ManualLocationDialog dialogRef = ManualLocationDialog.this;

                    @Override
                    public final void onItemSelected(
                            AdapterView<?> adapterView, View view, int i, long j) {
                        TimeZone timeZone =
                                TimeZone.getTimeZone((String) dialogRef.timeZoneIds.get(i));
                        // The returned calendar is stored back in the field, so the loaders' later
                        // selections and getCalendar use the chosen zone.
                        dialogRef.calendar =
                                AstroTime.setTimeZone(dialogRef.calendar, timeZone);
                        // Latitude and longitude are the cached fields, so digits typed but not
                        // yet read through getLatitude or getLongitude are not part of this
                        // report.
                        dialogRef.listener.onLocationChanged(
                                dialogRef.calendar,
                                dialogRef.latitude,
                                dialogRef.longitude);
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> adapterView) {}
                });
        timeZoneNameSpinner = container.findViewById(R.id.TimeZoneNameSpinner);
        timeZoneNameSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    final ManualLocationDialog dialogRef = ManualLocationDialog.this;

                    @Override
                    public final void onItemSelected(
                            AdapterView<?> adapterView, View view, int i, long j) {
                        // A name selection rebuilds the ID list. TimeZoneIdLoader then shows only
                        // the IDs with that name and selects the calendar's, or else the first one.
                        new TimeZoneIdLoader()
                                .execute(new String[]{(String) dialogRef.timeZoneNames.get(i)});
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> adapterView) {}
                });
        // The loader's onPostExecute selects a name, and that selection reaches the name listener
        // set above, which starts the first TimeZoneIdLoader.
        new TimeZoneNameLoader().execute(new Void[0]);
        // A disabled state already set on the container is copied to the edit fields, the
        // hemisphere buttons and the spinners.
        if (!container.isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public final void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Element 0 of AngleUtil.splitDms fills the degree field and element 1 fills the minute
        // field. The sign of element 2 alone picks the hemisphere letter, and getLatitude reads
        // that letter back as the sign.
        latitudeDegreesEdit.setText(String.valueOf(AngleUtil.splitDms(this.latitude)[0]));
        latitudeMinutesEdit.setText(String.valueOf(AngleUtil.splitDms(this.latitude)[1]));
        if (AngleUtil.splitDms(this.latitude)[2] < 0) {
            northSouthButton.setText("S");
        } else {
            northSouthButton.setText("N");
        }
        longitudeDegreesEdit.setText(String.valueOf(AngleUtil.splitDms(this.longitude)[0]));
        longitudeMinutesEdit.setText(String.valueOf(AngleUtil.splitDms(this.longitude)[1]));
        if (AngleUtil.splitDms(this.longitude)[2] < 0) {
            eastWestButton.setText("W");
        } else {
            eastWestButton.setText("E");
        }
    }

    @Override
    public int getBaseline() {
        // The ID spinner's baseline is given as this view's baseline, so baseline-aligned parents
        // line the picker up with that spinner's text.
        return timeZoneIdSpinner.getBaseline();
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        TimeZone timeZone = calendar.getTimeZone();
        // indexOf gives -1 while a list doesn't hold the zone yet, for example before the loaders
        // finish. Their onPostExecute calls select from calendar again, falling back to position
        // 0.
        timeZoneNameSpinner.setSelection(timeZoneNames.indexOf(timeZone.getDisplayName()));
        timeZoneIdSpinner.setSelection(timeZoneIds.indexOf(timeZone.getID()));
    }

    /**
     * The manual form holds no place names, so admin area, country and locality are all empty
     * strings.
     */
    @Override
    public String getAdminArea() {
        return "";
    }

    @Override
    public String getCountry() {
        return "";
    }

    @Override
    public String getLocality() {
        return "";
    }

    /**
     * The text fields are parsed again and the result is stored in latitude. The fields take
     * digits only, and an empty one counts as 0. The value is southern only when the button reads
     * exactly "S".
     */
    @Override
    public double getLatitude() {
        return latitude =
                AngleUtil.fromDms(
                        Integer.parseInt("0" + latitudeDegreesEdit.getText()),
                        Integer.parseInt("0" + latitudeMinutesEdit.getText()),
                        northSouthButton.getText().equals("S"));
    }

    @Override
    public double getLongitude() {
        // Mirrors getLatitude for the longitude fields, with the value western only when the
        // button reads exactly "W". Digits beyond int range make Integer.parseInt throw
        // NumberFormatException.
        return longitude =
                AngleUtil.fromDms(
                        Integer.parseInt("0" + longitudeDegreesEdit.getText()),
                        Integer.parseInt("0" + longitudeMinutesEdit.getText()),
                        eastWestButton.getText().equals("W"));
    }

    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the two coordinates are restored, and setCoordinates rewrites all four text fields
        // and both buttons from them. Calendar and spinner choices are not part of the saved
        // state.
        setCoordinates(savedState.latitude, savedState.longitude);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, latitude, longitude);
    }

    /**
     * The spinners follow too, and a loader that finishes enables them only while this picker is
     * enabled.
     */
    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        latitudeDegreesEdit.setEnabled(z);
        longitudeDegreesEdit.setEnabled(z);
        northSouthButton.setEnabled(z);
        eastWestButton.setEnabled(z);
        latitudeMinutesEdit.setEnabled(z);
        longitudeMinutesEdit.setEnabled(z);
        timeZoneNameSpinner.setEnabled(z);
        timeZoneIdSpinner.setEnabled(z);
    }

    @Override
    public void setOnLocationChangedListener(LocationChangeListener locationChangeListener) {
        listener = locationChangeListener;
    }

    @Override
    public final void search() {}

    /**
     * Carries the two coordinates on top of the superclass state. The doubles are written and read
     * in the same order, latitude then longitude, and that order must stay matched.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {

                    @Override
                    public final SavedState createFromParcel(Parcel parcel) {
                        return new SavedState(parcel);
                    }

                    @Override
                    public final SavedState[] newArray(int i) {
                        return new SavedState[i];
                    }
                };

        public final double latitude;
        public final double longitude;

        public SavedState(Parcelable superState, double latitude, double longitude) {
            super(superState);
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
        }

        public SavedState(Parcel parcel) {
            super(parcel);
            latitude = parcel.readDouble();
            longitude = parcel.readDouble();
        }
    }

    /**
     * The IDs are collected off the main thread and put into timeZoneIds in onPostExecute. The ID
     * spinner stays disabled from onPreExecute until onPostExecute.
     */
    public final class TimeZoneIdLoader extends AsyncTask {

        @Override
        public final void onPreExecute() {
            timeZoneIdSpinner.setEnabled(false);
        }

        @Override
        public final Object doInBackground(Object[] objArr) {
            // Only the first argument is used. Every available ID is kept whose display name,
            // taken the same way as in TimeZoneNameLoader, equals it. A name from that loader
            // therefore matches at least the ID it was taken from.
            String[] strArr = (String[]) objArr;
            ArrayList ids = new ArrayList();
            for (String str : TimeZone.getAvailableIDs()) {
                if (TimeZone.getTimeZone(str).getDisplayName().equals(strArr[0])) {
                    ids.add(str);
                }
            }
            return ids;
        }

        @Override
        public final void onPostExecute(Object ids) {
            // Refilled in place since the field is final. The ID listener reads this list by
            // position, so it must hold exactly what the new adapter shows.
            timeZoneIds.clear();
            timeZoneIds.addAll((ArrayList) ids);
            ArrayAdapter arrayAdapter =
                    new ArrayAdapter(context, android.R.layout.simple_spinner_item, timeZoneIds);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeZoneIdSpinner.setAdapter(arrayAdapter);
            timeZoneIdSpinner.setSelection(Math.max(0, timeZoneIds.indexOf(calendar.getTimeZone().getID())));
            timeZoneIdSpinner.setEnabled(isEnabled());
        }
    }

    public final class TimeZoneNameLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objArr) {
            timeZoneNames.clear();
            for (String timeZoneID : TimeZone.getAvailableIDs()) {
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
                // Names with a colon are left out, so their zones can't be picked by name. Their
                // IDs never reach the ID spinner either, since it only lists IDs for a chosen
                // name.
                if (!timeZoneNames.contains(timeZone.getDisplayName())
                        && !timeZone.getDisplayName().contains(":")) {
                    timeZoneNames.add(timeZone.getDisplayName());
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object voidObj) {
            ArrayAdapter arrayAdapter =
                    new ArrayAdapter(context, android.R.layout.simple_spinner_item, timeZoneNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeZoneNameSpinner.setAdapter(arrayAdapter);
            timeZoneNameSpinner.setSelection(Math.max(0, timeZoneNames.indexOf(calendar.getTimeZone().getDisplayName())));
            timeZoneNameSpinner.setEnabled(isEnabled());
            timeZoneIdSpinner.setEnabled(isEnabled());
        }

        @Override
        public final void onPreExecute() {
            // Both spinners stay disabled until names exist. The ID spinner has no list of its own
            // before the first name is chosen.
            timeZoneNameSpinner.setEnabled(false);
            timeZoneIdSpinner.setEnabled(false);
        }
    }
}
