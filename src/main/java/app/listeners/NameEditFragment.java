/*
 * Shows a dialog for creating or editing a name entry with gender, birth date, time and zone,
 * place, and a shared switch. onCreateView binds the views, fills the fields from the saved entry
 * named in the arguments or from the current time, and wires listeners that write user choices
 * back into the public fields. refreshViews copies those fields into the views and must run after
 * birthDate is set. The save listener then builds a NameEntry from the same fields.
 */
package app.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.pelnedor.astrotab.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.billing.AstroTime;
import app.billing.DisplayHelper;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.AppPreferences;
import app.filter.LocationSearch;
import app.names.NamesDbManager;

/**
 * A {@link DialogFragment} to create a name entry or to edit a saved one.
 */
public class NameEditFragment extends DialogFragment {
    public RadioGroup genderGroup;
    public SwitchCompat sharedSwitch;
    public TextView dateText, timeText, locationText;

    public EditText nameEntry;

    public boolean male;
    public boolean shared;
    public Calendar birthDate;
    /**
     * Hours from UTC; refreshViews recomputes it from birthDate, and it is saved with the entry.
     */
    public float timeZoneOffset;
    public double longitude, latitude;
    /**
     * An empty city makes refreshViews show coordinates instead of a place name.
     */
    public String province = "";
    public String country = "";
    public String city = "";

    public Button okButton, cancelButton;

    public NameEditFragment() {
        // The position starts at 0, 0 until an entry or picker sets it.
        longitude = latitude = timeZoneOffset = 0;
    }

    public final void refreshViews() {
        int genderResId;
        if (male) {
            genderResId = R.id.radio_man;
        }
        else {
            genderResId = R.id.radio_woman;
        }
        genderGroup.check(genderResId);
        sharedSwitch.setChecked(shared);
        View view = sharedSwitch;
        // The shared switch only shows when the SyncNamesShared setting is on; its checked state
        // is set either way.
        boolean uploadToServer = AppPreferences.getInstance(getContext()).getBooleanSetting("SyncNamesShared");
        view.setVisibility(uploadToServer ? View.VISIBLE : View.GONE);

        // For a zone with id custom, the raw offset is recomputed from AstroTime hours. For
        // example, -3.5 h gives -12,600,000 ms.
        if (birthDate.getTimeZone().getID().equals("custom")) {
            float zoneOff = AstroTime.zoneOffset(birthDate, false);
            long zoneOffsetInMills = (long)(zoneOff * 3600000);
            birthDate.getTimeZone().setRawOffset((int)zoneOffsetInMills);
        }

        // Reading a field makes the Calendar recompute its fields after any raw offset change,
        // before the offset is read next.
        birthDate.get(Calendar.DAY_OF_MONTH);
        timeZoneOffset = AstroTime.zoneOffset(birthDate, false);

        // Giving the formatter the birth calendar makes it use the birth zone rather than the
        // device zone.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setCalendar(birthDate);

        timeText.setText(timeFormat.format(birthDate.getTime()));

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateFormat.setCalendar(birthDate);
        dateText.setText(dateFormat.format(birthDate.getTime()));

        String position;
        // Without a city, the text is the formatted latitude and longitude joined by a comma. With
        // a city, it is city, province, country, and an empty province is left as an empty part.
        if (city.isEmpty()) {
            final String format = "%s, %s";
            Object[] values = {DisplayHelper.formatLatitude(latitude), DisplayHelper.formatLongitude(longitude)};
            position = String.format(format, values);
            locationText.setText(position);
        }
        else {
            final String format2 = "%s, %s, %s";
            Object[] values2 = {city, province, country};
            position = String.format(format2, values2);
            locationText.setText(position);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.name_edit_view, container, false);
        nameEntry = dialog.findViewById(R.id.NameEntry);
        genderGroup = dialog.findViewById(R.id.gender);
        sharedSwitch = dialog.findViewById(R.id.shared_switch);
        dateText = dialog.findViewById(R.id.date);
        timeText = dialog.findViewById(R.id.time);
        locationText = dialog.findViewById(R.id.location);

        okButton = dialog.findViewById(R.id.okButton);
        cancelButton = dialog.findViewById(R.id.cancelButton);

        new LocationSearch(getContext());
        Bundle bundle = getArguments();
        String nameToEdit = bundle.getString("name");
        // A non-empty name, or none at all, loads every saved name and looks the entry up; an
        // empty string starts a new entry at the current time.
        if (nameToEdit == null || !nameToEdit.isEmpty()) {
            NamesDbManager manager = new NamesDbManager(getContext());
            NameList nameList = new NameList();
            manager.loadNames(nameList, true);

            NameEntry entry = nameList.findByName(nameToEdit);
            if (entry != null) {
                nameEntry.setText(nameToEdit);
                male = !entry.female;
                String locality = entry.getLocality();
                city = locality;
                String administrativeArea = entry.admin;
                // A missing administrative area becomes an empty province.
                province = administrativeArea == null ? "" : administrativeArea;
                country = entry.getCountry();
                TimeZone timeZone = TimeZone.getTimeZone("");
                (birthDate = Calendar.getInstance(timeZone)).getTimeZone().setRawOffset((int)(entry.birthOffset * 3600000.0f));
                birthDate.set(entry.getBirthYear(), entry.getBirthMonth(), entry.getBirthDay(), entry.getBirthHour(), entry.getBirthMinute());
                longitude = entry.longitude;
                latitude = entry.latitude;
                shared = entry.shared;
                refreshViews();
            }
        }
        else {
            birthDate = Calendar.getInstance();
            birthDate = AstroTime.withZone(birthDate, birthDate.getTimeZone());
            refreshViews();
        }
        // Listeners are attached after the fields are filled, so the check calls in refreshViews
        // don't reach them.
        genderGroup.setOnCheckedChangeListener(new GenderListener(this));
        sharedSwitch.setOnCheckedChangeListener(new SharedSwitchListener(this));
        dateText.setOnClickListener(new DateClickListener(0, this));
        timeText.setOnClickListener(new TimeClickListener(this));
        locationText.setOnClickListener(new LocationClickListener(this, 0));

        // Cancel uses mode 0 of CancelClickListener to close this dialog; OK uses mode 0 of
        // SaveClickListener to save it.
        cancelButton.setOnClickListener(new CancelClickListener(0, this));
        okButton.setOnClickListener(new SaveClickListener(0, this));
        return dialog;
    }

}
