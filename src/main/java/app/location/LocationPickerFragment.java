/*
 * Builds a LocationPickerDialog from the date and coordinates stored in its arguments and serves
 * as that dialog's host, which the dialog casts back to reach the parent fragment.
 */
package app.location;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class LocationPickerFragment extends DialogFragment implements LocationPickerDialog.DialogHost
{

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The keys "month" and "day" carry longitude and latitude, not date parts.
		final Calendar date = (Calendar) getArguments().getSerializable("year");
		// getArguments() must be non-null; a missing key yields 0.0.
		final double latitude = getArguments().getDouble("day");
		final double longitude = getArguments().getDouble("month");
		return new LocationPickerDialog(getActivity(), this, date, latitude, longitude);
	}
}
