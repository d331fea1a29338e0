/*
 * Lets the user find a place by running a LocationSearch in the background, then choose one from a
 * spinner. The search is by the typed name, or near the stored coordinates when the field is
 * empty. Each found Toponym is listed as "name, admin area, country". Choosing an entry copies
 * that toponym's names and coordinates into this view's fields, moves the calendar into the
 * toponym's time zone, and reports calendar and coordinates to the listener. The results list, the
 * fields and the calendar are shared state between the search task and the selection handler; the
 * dialog reads them back through the getters.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.detail.ActionClickListener;
import app.billing.AstroTime;
import app.filter.LocationSearch;

import com.pelnedor.astrotab.R;

import org.geonames.InsufficientStyleException;
import org.geonames.Timezone;
import org.geonames.Toponym;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class GeoNamesPicker extends LocationPickerView
{
	public String adminArea;
	/**
	 * Null until setCalendar is called. A selection that carries a time zone replaces it with the
	 * AstroTime.withTimeZone result, which getCalendar then returns.
	 */
	public Calendar calendar;
	public String country;
	public EditText searchField;
	public Spinner locationSpinner;
	public String locality;
	/**
	 * The spinner's item-selected handler indexes into this list by position. It is replaced only
	 * when a search returns a non-null list.
	 */
	public List<Toponym> results;
	public ImageButton searchButton;
	public ViewSwitcher searchSwitcher;

	/**
	 * Used as the centre of the nearby search when the search field is empty. It is overwritten by
	 * setCoordinates, by a selection and by state restore.
	 */
	public double latitude;
	public double longitude;

	public GeoNamesPicker(FrameLayout parent)
	{
		super(parent);

		results = new ArrayList<>(); // avoid NPEs

		// Empty strings mean no place has been picked yet; LocationPickerDialog.updateTitle tests
		// the locality for "" to fall back to a coordinates title.
		locality = "";
		adminArea = "";
		country = "";

		longitude = 0;
		latitude = 0;

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to the container, not to this view, so the widgets below are
		// looked up on the container.
		inflater.inflate(R.layout.dialog_geonames_localization, container, true);

		searchField = (EditText) container.findViewById(R.id.LocationEntry);
		searchSwitcher = (ViewSwitcher) container.findViewById(R.id.SearchSwitcher);
		searchSwitcher.setDisplayedChild(R.id.LocationSearchButton);
		searchButton = (ImageButton) container.findViewById(R.id.LocationSearchButton);
		searchButton.setOnClickListener(new ActionClickListener(1, GeoNamesPicker.this));

		locationSpinner = (Spinner) container.findViewById(R.id.LocationSpinner);

		// setup the location spinner
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				setLocationSpinnerSelection(position);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// A container that is already disabled at construction passes that state on to the child
		// widgets.
		if (!container.isEnabled())
			setEnabled(false);
	}

	private void setLocationSpinnerSelection(int position)
	{
		// If any getter throws InsufficientStyleException, the fields assigned before it keep
		// their new values, and the rest, including the listener call, are skipped.
		try
		{
			locality = results.get(position).getName();
			adminArea = results.get(position).getAdminName1();
			country = results.get(position).getCountryName();
			longitude = results.get(position).getLongitude();
			latitude = results.get(position).getLatitude();

			Timezone tz;
			tz = results.get(position).getTimezone();

			// Without a time zone the calendar stays as it was, but the listener below is still
			// told about the new coordinates.
			if (tz != null)
			{
				TimeZone timeZone = TimeZone.getTimeZone(tz.getTimezoneId());
				calendar = AstroTime.withTimeZone(calendar, timeZone);
			} else
			{
				Toast
						.makeText(this.context, "Unable to find time zone for this location, pick another one", Toast.LENGTH_LONG)
						.show();
			}
			// The listener is the base class's DEFAULT_LISTENER unless a caller, such as
			// LocationPickerDialog, has replaced it.
			listener.onLocationChanged(calendar, latitude, longitude);

		} catch (InsufficientStyleException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Each call starts a new task; results is replaced when it finishes with a list.
	 */
	public void search()
	{
		// A new task is needed because an AsyncTask instance can be executed only once.
		LocationSearchTask lst = new LocationSearchTask();
		lst.execute();
	}

	public void setCoordinates(double latitude, double longitude)
	{
		// Only stores the values; no search starts and no listener is called. LocationPickerDialog
		// calls search right after.
		this.latitude = latitude;
		this.longitude = longitude;
	}


	@Override
	public String getAdminArea()
	{
		return adminArea;
	}

	@Override
	public int getBaseline() {
		// Baseline alignment uses the spinner's baseline.
		return locationSpinner.getBaseline();
	}

	@Override
	public Calendar getCalendar()
	{
		return calendar;
	}

	@Override
	public String getCountry()
	{
		return country;
	}

	@Override
	public double getLatitude() { return latitude; }

	@Override
	public String getLocality() { return locality;	}

	public String getLocationString()
	{
		// Requires a selected item; with an empty spinner getSelectedItem returns null.
		return locationSpinner.getSelectedItem().toString();
	}

	@Override
	public double getLongitude() { return  longitude; }

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The state must be the SavedState built by onSaveInstanceState.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		double latitude = ss.latitude;
		double longitude = ss.longitude;

		// Only the coordinates are restored; place names, calendar and results are not.
		this.latitude = latitude;
		this.longitude = longitude;

	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable state = super.onSaveInstanceState();

		return new SavedState(state, latitude, longitude);
	}

	public void setCalendar(Calendar calendar)
	{
		this.calendar = calendar;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// The child widgets always follow the enabled state of this view.
		searchField.setEnabled(enabled);
		locationSpinner.setEnabled(enabled);
		searchButton.setEnabled(enabled);
	}

	public void setLocation(String loc)
	{
		// Only fills the field; the search starts on search().
		searchField.setText(loc);
	}

	@Override
	public void setOnLocationChangedListener(LocationChangeListener l)
	{
		listener = l;
	}

	public final class LocationSearchTask extends AsyncTask<Void, Void, List<Toponym>>
	{
		// The search text, read on the main thread when the task starts.
		public String query;

		@Override
		public List<Toponym> doInBackground(Void... params)
		{
			// A fresh LocationSearch is built on the background thread for each run.
			LocationSearch locationSearch = new LocationSearch(context);
			// query was captured in onPreExecute, so later edits to the field do not affect this
			// run.
			if (query.isEmpty())
			{
				return locationSearch.searchNear(latitude, longitude);
			} else
			{
				return locationSearch.searchByName(query);
			}
		}

		@Override
		public void onPostExecute(List<Toponym> found)
		{
			// put the locations into the dropdown
			List<String> arrayList = new ArrayList<String>();

			// A null list means the search failed: an error is shown and the spinner and results
			// keep their old entries.
			if (found != null)
			{
				results = found;
				for (Toponym a : results)
				{
					try
					{
						arrayList.add(
								a.getName()
										+ ", " + a.getAdminName1()
										+ ", " + a.getCountryName());
					} catch (InsufficientStyleException e)
					{
						e.printStackTrace();
					}
				}
				ArrayAdapter<String> arrayAdapter;
				arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				locationSpinner.setAdapter(arrayAdapter);
				// Selecting the first entry lets the item-selected handler apply that place
				// without a tap.
				if (!arrayList.isEmpty()) locationSpinner.setSelection(0);
			} else
			{
				String errMsg = context.getString(R.string.get_location_error);
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			}
			// Undoes the showNext from onPreExecute, after both success and failure.
			searchSwitcher.showPrevious();
		}

		@Override
		public void onPreExecute()
		{
			query = searchField.getText().toString();
			// Switches the search button to the switcher's other child while the task runs.
			searchSwitcher.showNext();
		}
	}

	/**
	 * Parcels the two coordinates after the parent state. The Parcel constructor must read them in
	 * the same order they are written: latitude, then longitude.
	 */
	public static final class SavedState
			extends BaseSavedState
	{
		public final double latitude;
		public final double longitude;

		public SavedState(Parcelable superState, double latitude, double longitude)
		{
			super(superState);
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public SavedState(Parcel in)
		{
			super(in);
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeDouble(latitude);
			out.writeDouble(longitude);
		}

		//required field that makes Parcelables from a Parcel
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>()
				{
					// Used by the framework to rebuild the state from a parcel on restore.
					public SavedState createFromParcel(Parcel in)
					{
						return new SavedState(in);
					}

					public SavedState[] newArray(int size)
					{
						return new SavedState[size];
					}
				};
	}
}
