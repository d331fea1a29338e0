package app.location;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class LocationPickerFragment extends DialogFragment implements LocationPickerDialog.DialogHost
{

	@Override
	public final Dialog I0()
	{
		// The keys "month" and "day" carry latitude and longitude, not date parts.
		final Calendar date = (Calendar) y.getSerializable("year");
		final double latitude = y.getDouble("month");
		final double longitude = y.getDouble("day");
		return new LocationPickerDialog(x(), this, date, latitude, longitude);
	}
}
