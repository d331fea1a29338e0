/*
 * Wraps a LocationPickerView, chosen by network availability, in an AlertDialog. The title shows
 * the picked place, or the coordinates when none is picked. Beside it the dialog shows the
 * calendar's UTC offset and a read-only daylight-saving checkbox. Both are refreshed whenever the
 * picker reports a change through onLocationChanged. OK copies the picker's values into the parent
 * NameEditFragment, and saved state keeps only the coordinates, re-running the search on restore.
 */
package app.location;

import util.StringPad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing.AstroTime;
import app.billing.DisplayHelper;
import app.listeners.NameEditFragment;

import com.pelnedor.astrotab.R;

import java.util.Calendar;
import java.util.TimeZone;

public final class LocationPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, LocationPickerView.LocationChangeListener
{
	final public DialogHost host;

	public final LocationPickerView picker;
	public final TextView offsetView;
	public final CheckBox dstBox;

	public LocationPickerDialog(FragmentActivity context, DialogHost host, Calendar birthDate, double latitude, double longitude)
	{
		super(context, 0);
		this.host = host;

		setIcon(android.R.drawable.ic_menu_compass);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		// A null listener means Cancel only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);

		View fl = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.location_picker_dialog, null);
		setView(fl);

		picker = LocationPickerView.create((FrameLayout) fl.findViewById(R.id.locationPicker));
		offsetView = (TextView) fl.findViewById(R.id.offset);
		dstBox = (CheckBox) fl.findViewById(R.id.DST);

		// The checkbox only displays whether daylight saving applies; updateOffset sets it.
		dstBox.setEnabled(false);
		dstBox.setOnCheckedChangeListener(new DstCheckedListener());

		// Calendar and coordinates are set before search() so the search and later selections see
		// them.
		picker.setCalendar(birthDate);
		picker.setCoordinates(latitude, longitude);
		picker.search();
		picker.setOnLocationChangedListener(this);

		updateTitle(latitude, longitude);
		updateOffset(birthDate);
	}

	/**
	 * Formats the offset as sign, hours and two-digit minutes. For an offset of -3.5, (int) gives
	 * -3, the fraction |-3.5 - (-3)| * 60 = 30, and the text is "-3:30". For 5.75 the text is
	 * "+5:45".
	 */
	public final void updateOffset(Calendar calendar)
	{
		TimeZone tz = calendar.getTimeZone();

		if (dstBox != null)
			dstBox.setChecked(tz.inDaylightTime(calendar.getTime()));

		float offset = AstroTime.utcOffset(calendar, true);
		String os;

		float hoursSinceUtc = offset;
		// whole hours are truncated toward zero so negative offsets keep their minutes
		float extraMinutesSinceUtc = Math.abs(hoursSinceUtc - (int) hoursSinceUtc) * 60;
		int floorHoursSinceUtc = (int) hoursSinceUtc;
		int floorMinSinceUtc = (int) Math.floor(extraMinutesSinceUtc);

		String minutes = floorMinSinceUtc >= 10 ? String.valueOf(floorMinSinceUtc) : StringPad.pad("0", floorMinSinceUtc);

		// The sign is taken from the full offset, not the truncated hours, so -0.5 gives "-0:30"
		// although the whole hours are 0.
		if (hoursSinceUtc < 0)
		{
			os = "-" + Math.abs(floorHoursSinceUtc) + ":" + minutes;
		} else
		{
			os = "+" + floorHoursSinceUtc + ":" + minutes;
		}
		offsetView.setText(os);
	}

	public final void updateTitle(double latitude, double longitude)
	{
		// The coordinates title puts longitude before latitude.
		if (picker.getLocality().equals(""))
		{
			setTitle(DisplayHelper.formatLongitude(longitude) + ", " + DisplayHelper.formatLatitude(latitude));
		} else
		{
			setTitle(picker.getLocality() + ", " + picker.getCountry());
		}
	}

	@Override
	public void onLocationChanged(Calendar calendar, double latitude, double longitude)
	{
		updateTitle(latitude, longitude);
		updateOffset(calendar);
	}

	/**
	 * Only the OK button is registered with this listener, so which is not checked.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		// host must be a LocationPickerFragment whose parent is a NameEditFragment, or the casts throw
		// ClassCastException.
		if (host != null)
		{
			// Clearing focus fires focus-change listeners. This lets a picker that parses typed
			// text on focus change update its coordinates before they are read below.
			picker.clearFocus();
			Calendar calendar = picker.getCalendar();
			double latitude = picker.getLatitude();
			double longitude = picker.getLongitude();
			String locality = picker.getLocality();
			String adminArea = picker.getAdminArea();
			String country = picker.getCountry();
			// hand the picked location to the fragment that opened the picker
			NameEditFragment editor = (NameEditFragment) ((LocationPickerFragment) host).getParentFragment();
			editor.latitude = latitude;
			editor.longitude = longitude;
			editor.city = locality;
			editor.province = adminArea;
			editor.country = country;
			editor.birthDate = calendar;
			// The parent fragment redraws itself from the fields just copied in.
			editor.refreshViews();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key reads as 0.0.
		final double latitude = savedInstanceState.getDouble("latitude");
		final double longitude = savedInstanceState.getDouble("longitude");
		picker.setCoordinates(latitude, longitude);
		// The place names are not saved, so the search runs again to list places for the restored
		// coordinates.
		picker.search();
		updateTitle(latitude, longitude);
		updateOffset(picker.getCalendar());
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();

		double latitude = picker.getLatitude();
		double longitude = picker.getLongitude();

		// These keys must match the ones read in onRestoreInstanceState.
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);

		return bundle;
	}

	public interface DialogHost
	{
	}
}
