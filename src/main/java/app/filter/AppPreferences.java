/*
 * Wraps the app's default SharedPreferences behind static getters and setters, and each getter
 * gives every key it knows its own default value. The constructor, reached through getInstance,
 * stores the preferences handle in a static field, reads the package info and writes every integer
 * weighting key back to storage. All the static methods go through that field, so getInstance must
 * run once before any of them, because prefs is null until then. The setters commit with apply, so
 * a later read in the same process sees the new value at once.
 */
package app.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

/**
 * additional preferences <strong>setting & getting </strong>
 *
 * This class provides static methods to set and read user settings,
 * either loaded from the shared preferences or set via the settings gui.
 * It uses the Singleton pattern.
 */
public final class AppPreferences {

    /**
     * Set by the first getInstance call, and every later call returns this same object whatever
     * context it is given.
     */
    public static AppPreferences instance;
    public static SharedPreferences prefs;
    public static final String[] AYANAMSA_NAMES = {"FAGAN_BRADLEY", "LAHIRI", "DELUCE", "RAMAN", "USHASHASHI"};
    @SuppressWarnings("unused")
    public static PackageInfo packageInfo;
    public final Context context;

    /**
     * Constructor used by the Singleton Pattern
     *
     * @param context application context
     */
    public AppPreferences(final Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            final PackageManager manager = context.getPackageManager();
            // Flag 0 asks for no extra package details. On NameNotFoundException, packageInfo
            // keeps its previous value, which is null on first run.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("prefefence manager", "unable to get Package informations", e);
        }

        // app/settings specific preferences
        // natal
        final String[] intCategories = new String[]{"NatalCardinal", "NatalStellium", "NatalRulership", "NatalExaltation", "NatalDomiciled"};
        // Each key is read with its default and written back, so an unset key gets its default
        // stored (an unset NatalCardinal is saved as 40). Keys that already hold a value are
        // rewritten unchanged.
        for (String categorie : intCategories) {
            final String key = categorie;
            int value = getIntSetting(key);
            setIntSetting(key, value);
        }
        // skymap
        final String[] intSkyCategories = new String[]{"SkymapCardinal", "SkymapStellium", "SkymapRulership", "SkymapExaltation", "SkymapDomiciled"};
        for (String categorie : intSkyCategories) {
            final String key = categorie;
            int value = getIntSetting(key);
            setIntSetting(key, value);
        }
        // natal & skymap
        final String[] intOtherCategories = new String[]{"Retrograde", "SameAspect"};
        // The same write-back for the weightings shared by both chart kinds: Retrograde defaults
        // to 15 and SameAspect to 20.
        for (String categorie : intOtherCategories) {
            final String key = categorie;
            int value = getIntSetting(key);
            setIntSetting(key, value);
        }
    }

    /*
     * return the singleton instance
     */
    public static AppPreferences getInstance(final Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's context, so the singleton
            // never keeps a single activity's context.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * "primary" gives 1, "secondary" gives 2, and any other stored string gives 0. With nothing
     * stored, the default "primary" gives 1.
     */
    public static int getHorizonMode() {
        final String horizonChoice = prefs.getString("horizon", "primary");
        int horizonMode = 0;
        if (horizonChoice.equals("primary")) {
            horizonMode = 1;
        } else if (horizonChoice.equals("secondary")) {
            horizonMode = 2;
        }
        return horizonMode;
    }

    public static int getHouseDisplayMode() {
        final String houseDisplayChoice = prefs.getString("house_display", "primary");
        int houseDisplayMode = 0;
        if (houseDisplayChoice.equals("primary")) {
            houseDisplayMode = 1;
        } else if (houseDisplayChoice.equals("secondary")) {
            houseDisplayMode = 2;
        }
        return houseDisplayMode;
    }

    public static char getHouseSystemCode() {
        final String houseChoice = prefs.getString("house_system", "P");
        // Only the first character is used, so the default "P" gives 'P'. An empty stored string
        // would make the index 0 access throw.
        return houseChoice.toCharArray()[0];
    }

    /**
     * The count read before the increment decides the result. While it is 10 or less, the call
     * returns the purchase_refused flag. When it is 11, the counter is reset to 0 and false is
     * returned. Starting from a fresh counter, the twelfth call returns false and the cycle starts
     * over.
     */
    public static boolean checkUsageLimit() {
        final int nbReq = prefs.getInt("number_use_request", 0);
        // Both edits use apply, so the reset below replaces this increment in memory at once.
        setIntSetting("number_use_request", nbReq + 1);
        if (nbReq > 10) {
            setIntSetting("number_use_request", 0);
            return false;
        } else {
            return prefs.getBoolean("purchase_refused", false);
        }
    }

    public static void saveDate(final Date date) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Stored as milliseconds since the epoch under the key date. A null date throws.
        editor.putLong("date", date.getTime());
        editor.apply();
    }

    /**
     * Only the keys listed here are read. Any other key returns false without looking at storage,
     * so a new boolean setting needs its own branch here. Defaults differ per key: for example,
     * firstRun is true until false is stored.
     */
    public static boolean getBooleanSetting(final String key) {
        if (key.equals("aspect_transparency")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("transit_transparency")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("LocationMode")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("background")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("registered")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("firstRun")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("composite")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("NotifActivation")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("TickerDisplayed")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("ServiceAutoRestart")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("SyncEnabled")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("SyncNames")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("SyncNamesShared")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("SyncIntp")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("SyncIntpOverride")) {
            return prefs.getBoolean(key, false);
        } else if (key.equals("SyncSettings")) {
            return prefs.getBoolean(key, true);
        } else if (key.equals("ShowAllIntp")) {
            return prefs.getBoolean(key, true);
        } else {
            return false;
        }
    }

    /**
     * Latitude and longitude default to 0. Each speed is read from storage only while its use flag
     * is true, which is that flag's default. With the flag false, the speed is fixed at 1.0:
     * SkymapSpeed gives the stored value or 1.9, but 1.0 once useSkymapSpeed is false. Unknown
     * keys give 0.0.
     */
    public static float getFloatSetting(final String key) {
        if (key.equals("longitude") || key.equals("latitude")) {
            return prefs.getFloat(key, 0.0f);
        } else {
            if (prefs.getBoolean("useSkymapSpeed", true) && key.equals("SkymapSpeed")) {
                return prefs.getFloat(key, 1.9f);
            } else if (key.equals("SkymapSpeed")) {
                return 1.0f;
            } else if (prefs.getBoolean("useNatalSpeed", true) && key.equals("NatalSpeed")) {
                return prefs.getFloat(key, 1f);
            } else if (key.equals("NatalSpeed")) {
                return 1.0f;
            } else if (prefs.getBoolean("useTransitSpeed", true) && key.equals("TransitSpeed")) {
                return prefs.getFloat(key, 1.9f);
            } else if (key.equals("TransitSpeed")) {
                return 1.0f;
            } else if (prefs.getBoolean("useSynstraySpeed", true) && key.equals("SynastrySpeed")) {
                return prefs.getFloat(key, 0.1f);
            } else if (key.equals("SynastrySpeed")) {
                return 1.0f;
            } else {
                return 0.0f;
            }
        }
    }

    /**
     * Defaults are the same for the Skymap and Natal prefixes: Cardinal 40, Stellium and Rulership
     * 20, Exaltation and Domiciled 10. Unknown keys return 0 without reading storage.
     */
    public static int getIntSetting(final String key) {
        if (key.equals("SkymapCardinal")) {
            return prefs.getInt(key, 40);
        } else if (key.equals("SkymapStellium")) {
            return prefs.getInt(key, 20);
        } else if (key.equals("SkymapRulership")) {
            return prefs.getInt(key, 20);
        } else if (key.equals("SkymapExaltation")) {
            return prefs.getInt(key, 10);
        } else if (key.equals("SkymapDomiciled")) {
            return prefs.getInt(key, 10);
        } else if (key.equals("NatalCardinal")) {
            return prefs.getInt(key, 40);
        } else if (key.equals("NatalStellium")) {
            return prefs.getInt(key, 20);
        } else if (key.equals("NatalRulership")) {
            return prefs.getInt(key, 20);
        } else if (key.equals("NatalExaltation")) {
            return prefs.getInt(key, 10);
        } else if (key.equals("NatalDomiciled")) {
            return prefs.getInt(key, 10);
        } else if (key.equals("Retrograde")) {
            return prefs.getInt(key, 15);
        } else if (key.equals("SameAspect")) {
            return prefs.getInt(key, 20);
        } else {
            return 0;
        }
    }

    /**
     * Unknown keys return an empty string without reading storage.
     */
    public static String getStringSetting(final String key) {
        if (key.equals("LastName")) {
            return prefs.getString(key, "");
        } else if (key.equals("LastSecondaryName")) {
            return prefs.getString(key, "");
        } else if (key.equals("transit_time_step")) {
            return prefs.getString(key, "day");
        } else if (key.equals("locality")) {
            return prefs.getString(key, "");
        } else if (key.equals("country")) {
            return prefs.getString(key, "");
        } else if (key.equals("timeZone")) {
            return prefs.getString(key, "Europe/London");
        } else if (key.equals("SyncIntpLanguage")) {
            // The marker DEFAULT, which is also the unset value, is replaced by the device's
            // language code from Locale.getDefault().
            String val = prefs.getString(key, "DEFAULT");
            if (val.equals("DEFAULT")) {
                return Locale.getDefault().getLanguage();
            } else {
                return val;
            }
        } else {
            return "";
        }
    }

    /**
     * Any key can be written here, but only keys known to the matching getter can be read back.
     */
    public static void setIntSetting(final String key, final int value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setStringSetting(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBooleanSetting(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
