package app.billing;

import app.listeners.NameListFragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.preference.Preference;

import app.names.NamesDbManager;
import app.zodiac.api.ApiClient;
import app.zodiac.api.ApiResponse;
import app.zodiac.api.NullResponseException;

import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import fr.emsoft.smartshare.SmartShareActionProvider;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Facilitate multiple implementations of notifying interfaces being implemented by the same class.
 */
public final class ActionCallbacks implements io.reactivex.functions.Function, NamesDbManager.NamesChangeListener, SmartShareActionProvider.a_2, Preference.OnPreferenceClickListener {
    public final Object target;

    public ActionCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        GlobalSettingsActivity.AboutPreferenceFragment fragment = (GlobalSettingsActivity.AboutPreferenceFragment) target;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + fragment.requireContext().getPackageName()));
        fragment.startActivity(intent); return true;
    }

    @Override
    public final Object apply(Object o) {
        String token = (String) o;
        SubscriptionManager mgr = (SubscriptionManager) target;
        // ApiClient.method is a static field shared by every caller, so it is set just before
        // request is called.
        ApiClient.method = "GET";
        boolean success = false;
        ApiResponse apiResponse = new ApiResponse(ApiClient.request("/subscription", null));
        org.json.JSONObject json = null;
        try {
            // If getJson throws NullResponseException, json stays null and apply returns false
            // without touching the manager.
            json = apiResponse.getJson();
        } catch (NullResponseException e) {
            ApiClient.LOG.severe("server response is null");
        }
        if (json != null) {
            try {
                org.json.JSONObject user = json.getJSONObject("user");
                String since = user.getString("creation_date");
                Date date = SubscriptionManager.dateFormat.parse(since);
                if (date != null) {
                    // Whole days since the account's creation_date; for example, 36 hours gives 1,
                    // because TimeUnit.convert truncates.
                    long diffInMillisec = (new Date()).getTime() - date.getTime();
                    mgr.lastCheckTime =  TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
                    // Fields are written one after another, so a JSONException at a later read,
                    // such as a missing purchase_token, leaves the earlier flags updated while
                    // apply still returns false. Example: subscription 5 (binary 101) sets free
                    // use and setup done and leaves all features locked.
                    int subscr = user.getInt("subscription");
                    // bit 0: free use status, also saved in the preferences
                    mgr.premiumOverride = ((subscr >> 0) & 1) == 1;
                    mgr.settings.setBooleanSetting("freeuse_status", mgr.premiumOverride);
                    // bit 1: all features unlocked, then the purchase token is saved in the preferences
                    mgr.allFeaturesUnlocked = ((subscr >> 1) & 1) == 1;
                    if (mgr.allFeaturesUnlocked) {
                        String pToken = user.getString("purchase_token");
                        mgr.settings.setStringSetting("purchase_token", pToken);
                    }
                    // bit 2: setup done
                    mgr.setupDone = ((subscr >> 2) & 1) == 1;
                    success = true;
                }

            } catch (ParseException e) {
                Log.w("k", "cannot parse date from server", e);
            } catch (org.json.JSONException e) {
                Log.w("k", "cannot parse json from server", e);
            }
        }
        // Returned boxed as a Boolean; it is true only when creation_date parsed to a non-null
        // date and all later reads succeeded.
        return success;
    }

    @Override
    public final boolean a(SmartShareActionProvider source, Intent intent) {
        // The chosen app gets the chart as HTML text along with the title.
        intent.putExtra(Intent.EXTRA_TEXT, DisplayHelper.shareHtml(((app.chart.ShareMenuFragment) target).requireContext()));
        return false;
    }

    @Override
    public final void onNamesChanged() {
        NameListFragment fragment = (NameListFragment) target;

        // The refresh spinner is cleared right after reload is called, whether or not the list
        // changed.
        fragment.reload();
        fragment.swipeRefresh.setRefreshing(false);
    }
}
