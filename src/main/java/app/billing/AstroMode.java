/*
 * Holds the app's current chart mode in one shared instance. The mode is 0 Skymap, 1 Natal, 2
 * Transit or 3 Synastry. It is read lazily from the "mode" preference and every change is saved
 * back. Until init has set settings, the getters only return the in-memory value. That value is -1
 * if nothing was set. When listener is set, setMode also updates the main activity: drawer
 * visibility, saved pages, the compute service and the spinner selection.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.pelnedor.astrotab.gui.MainActivity;
import app.filter.AppPreferences;

public final class AstroMode {

    public static final AstroMode instance = new AstroMode();

    public interface ModeListener { }

    public ModeListener listener = null;
    /**
     * -1 means not yet known. While it stays -1, each getter reads the preference again, so a
     * missing "mode" key is looked up on every call.
     */
    public int mode = -1;
    public static AppPreferences settings;


    public static void init(Context context) {
        settings = AppPreferences.getInstance(context);
    }

    public final int getMode() {
        if (mode == -1 && settings != null) {
            mode = AppPreferences.prefs.getInt("mode", -1);
        }
        return mode;
    }

    public final String getModeName() {
        if (mode == -1 && settings != null) {
            mode = AppPreferences.prefs.getInt("mode", -1);
        }
        switch (mode) {
        case 0: { return "Skymap"; }
        case 1: { return "Natal"; }
        case 2: { return "Transit"; }
        case 3: { return "Synastry"; }
        }
        // Returned for -1 or any id outside 0 to 3.
        return "";
    }

    public static String modeNameOf(int id) {
        switch (id) {
        case 0: { return "Skymap"; }
        case 1: { return "Natal"; }
        case 2: { return "Transit"; }
        case 3: { return "Synastry"; }
        }
        return "";
    }

    public final boolean isDualChartMode() {
        if (mode == -1 && settings != null) {
            mode = AppPreferences.prefs.getInt("mode", -1);
        }
        return mode == 2 || mode == 3;
    }

    public static boolean isDualChartModeId(int modeId) {
        return modeId == 2 || modeId == 3;
    }

    public final boolean isChartMode() {
        if (mode == -1 && settings != null) {
            mode = AppPreferences.prefs.getInt("mode", -1);
        }
        // True for Skymap (0) and Transit (2); setMode uses this to decide whether the drawer is
        // shown.
        return mode == 0 || mode == 2;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        if (settings != null) {
            SharedPreferences.Editor editor = AppPreferences.prefs.edit();
            editor.putInt("mode", mode);
            // apply writes in the background, but the field already holds the new value, so later
            // getters see it at once.
            editor.apply();
        }
        int newMode = this.mode;
        if (listener != null) {
            // listener must be a MainActivity; any other ModeListener would fail this cast.
            MainActivity activity = (MainActivity) listener;
            // Runs init again so the isChartMode check below can read preferences even if init was
            // never called.
            init(activity.getApplicationContext());
            activity.drawer.setVisibility(instance.isChartMode() ? View.VISIBLE : View.GONE);
            activity.pageListFragment.savePages();
            activity.mode = newMode;
            activity.serviceIntent.putExtra("com.pelnedor.AstroTab.services.ModeExtra", newMode);
            activity.serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 1);
            activity.startService(activity.serviceIntent);
            Log.i("MainActivity", "mode changed to " + modeNameOf(newMode) + ", relaunch ZodiaComputeService!");
            int selectedPosition = activity.modeSpinner.getSelectedItemPosition();
            int currentMode = activity.mode;
            // The spinner position is taken to equal the mode id. The spinner is moved only when
            // they differ, so a spinner that already matches is left alone.
            if (selectedPosition != currentMode) {
                activity.modeSpinner.setSelection(currentMode);
            }
        }
    }

}
