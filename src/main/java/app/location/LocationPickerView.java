/*
 * Base class for the location pickers placed inside a parent FrameLayout. create picks the
 * subclass by whether any network is active. Subclasses report picked coordinates and calendar
 * through the listener, and the dialog reads the rest through the abstract getters. The listener
 * starts as the shared DEFAULT_LISTENER until a caller replaces it.
 */
package app.location;

import format.SqlFormatter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.widget.FrameLayout;

import java.util.Calendar;

public abstract class LocationPickerView extends FrameLayout {

    public final Context context;
    public FrameLayout container;

    public interface LocationChangeListener {
        public abstract void onLocationChanged(Calendar calendar, double latitude, double longitude);
    }

    public LocationChangeListener listener;

    /**
     * One static instance is shared by every picker until setOnLocationChangedListener replaces
     * it.
     */
    public static final SqlFormatter DEFAULT_LISTENER = new SqlFormatter();

    public LocationPickerView(FrameLayout parent)
    {
        super(parent.getContext());
        // Subclasses inflate their layouts into this parent and look up their widgets there.
        container = parent;
        context = parent.getContext();
        setOnLocationChangedListener(DEFAULT_LISTENER);
    }

    public static LocationPickerView create(FrameLayout parent) {
        ConnectivityManager cm =
                (ConnectivityManager)parent.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null network info counts as connected; its connection state is not checked.
        boolean isConnected = activeNetwork != null;
        if (isConnected)
            return new GeoNamesPicker(parent);
        else
            return new ManualLocationDialog(parent);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }

    /**
     * Keeps this view's own state; subclasses override it to enable or disable their own child
     * views.
     */
    @Override
    public void setEnabled(boolean enabled){ super.setEnabled(enabled); }

    public void setOnLocationChangedListener(LocationChangeListener l)
    {
        listener = l;
    }

    /**
     * Callers set the calendar and coordinates first, because a search may use them.
     */
    public abstract void search();

    @Override
    public abstract int getBaseline();

    public abstract double getLatitude();
    public abstract double getLongitude();
    public abstract String getLocality();
    public abstract String getAdminArea();
    public abstract String getCountry();
    public abstract Calendar getCalendar();

    public abstract void setCalendar(Calendar calendar);
    public abstract void setCoordinates(double latitude, double longitude);
}
