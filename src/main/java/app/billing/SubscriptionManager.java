/*
 * Decides which features are unlocked and keeps purchase state in AppPreferences in step with
 * billing results. Access is granted when a static override flag is set, or when the stored
 * purchase, free-use or day-left preferences allow it. hasAccess backs getEnabledTabs,
 * getEnabledTabsFor and isLocked. The constructor maps the account name on an io thread and passes
 * the result to ConfigConsumer on the main thread. When a purchase result arrives,
 * purchaseListener cancels that work, stores tokens, refreshes the UI and sends tokens to the
 * server from a background thread.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.zodiac.api.ApiClient;
import app.zodiac.api.ApiResponse;
import app.zodiac.api.NullResponseException;
import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.gui.MainActivity;
import consumers.ConfigConsumer;
import app.filter.AppPreferences;
import handlers.ErrorHandler;
import app.names.SettingsDatabase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.observable.ObservableJust;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.schedulers.Schedulers;
import reactive.observers.LambdaObserver;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class SubscriptionManager {


    /**
     * Kept so purchaseListener can cancel the constructor's pending work; it is assigned before
     * the constructor returns.
     */
    public LambdaObserver disposable;
    public l2.a_2 billingClient;
    public static AppPreferences settings;
    public final Activity activity;
    public final AnalyticsLogger analytics;

    public final int position;

    // for timestamp format
    public static final SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public boolean setupDone = false;
    public long lastCheckTime = -1L;

    public SubscriptionManager(Activity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;

        analytics = AnalyticsLogger.getInstance(mainActivity.getApplicationContext());

        settings = AppPreferences.getInstance(mainActivity.getApplicationContext());
        // Billing is checked only when no Google account has been stored yet.
        if (AppPreferences.prefs.getString("google_account", "").isEmpty()) {
            BillingCheck.checkBilling(mainActivity);
        }

        // start setup in background
        String key = AccountSyncManager.accountName;
        // A null account name aborts construction with this exception, before anything is
        // subscribed.
        if (key == null) {
            throw new NullPointerException("item is null");
        }
        ObservableJust Just = new ObservableJust<>(key);
        ActionCallbacks javaFunction = new ActionCallbacks(this);
        ObservableMap Map = new ObservableMap<>(Just, javaFunction);
        Scheduler eventLoopScheduler = Schedulers.io();
        if (eventLoopScheduler == null) {
            throw new NullPointerException("scheduler is null");
        }
        // ActionCallbacks runs on the io scheduler. The observeOn below makes ConfigConsumer and
        // ErrorHandler run on the main thread.
        Observable ObservableSubscribeOn = new ObservableSubscribeOn<>(Map, eventLoopScheduler);
        Scheduler AND = AndroidSchedulers.mainThread();
        if (AND == null) {
            throw new NullPointerException("scheduler == null");
        }
        Observable Observable = ObservableSubscribeOn.observeOn(AND);
        ConfigConsumer onNextLambda = new ConfigConsumer(this);
        ErrorHandler onErrorLambda = new ErrorHandler();
        LambdaObserver subscriber = new LambdaObserver<>(onNextLambda, onErrorLambda);
        Observable.subscribe(subscriber);
        disposable = subscriber;
    }

    public static int[] getEnabledTabs(Context context) {
        if (hasAccess(context, 3)){
            // Each call returns a new array, so a caller may change it without affecting others.
            int[] EnabledTabs = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
            return EnabledTabs;
        } else { // for free version
            int[] EnabledTabs = { 0, 1, 2, 3, 4 };
            return EnabledTabs;
        }
    }

    public static int[] getEnabledTabsFor(Context context, boolean hasSubtab) {
        if (hasAccess(context, 3)){
            if (hasSubtab) {
                // hasSubtab only adds 100 at the end; otherwise the two lists for each access
                // level are the same.
                int[] EnabledTabs = { 70, 69, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 24, 25, 12, 13, 15, 16, 17, 18, 19, 20, 68, 100 };
                return EnabledTabs;
            } else {
                int[] EnabledTabs = { 70, 69, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 24, 25, 12, 13, 15, 16, 17, 18, 19, 20, 68 };
                return EnabledTabs;
            }
        } else { // for free version
            if (hasSubtab) {
                int[] EnabledTabs = { 70, 69, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 100 };
                return EnabledTabs;
            } else {
                int[] EnabledTabs = { 70, 69, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
                return EnabledTabs;
            }
        }
    }

    public static boolean isLocked(Context appcontext) {
        // Locked means hasAccess fails at level 2, which needs the same unlock as levels 1 and 3.
        return !hasAccess(appcontext,2);
    }

    /**
     * These flags are static, so every SubscriptionManager and every caller of hasAccess shares
     * them for the life of the process.
     */
    public static boolean allFeaturesUnlocked = false;
    public static boolean premiumOverride = false;
    public static boolean trialOverride = false;

  public static boolean hasAccess(Context context, int level) {
    // Any override flag skips the preference reads entirely.
    boolean unlocked = allFeaturesUnlocked || premiumOverride || trialOverride;
    if (!unlocked) {
        settings = AppPreferences.getInstance(context);
        unlocked = AppPreferences.prefs.getBoolean("purchase_status", false) ||
                AppPreferences.prefs.getBoolean("freeuse_status", false) ||
                AppPreferences.prefs.getInt("dayleft", -1) > 0;
    }

    switch(level) {
        case 0:
            // Level 0 is granted even when nothing is unlocked; any level outside 0 to 3 is
            // refused.
            return true;
        case 1:
        case 2:
        case 3:
            return unlocked;
    }

    return false;
  }

    public static void sendPurchaseToken(String token) {
        Thread thread = new Thread(){
            @Override public void run() {
                // ApiClient.method is static, so it is set on every call just before the request.
                ApiClient.method = "POST";
                android.util.Pair<String, String> data = new android.util.Pair<>("purchase-token", token);
                String url = "/subscription";
                ApiResponse response = new ApiResponse(ApiClient.request(url, null, data));
                try {
                    ApiClient.LOG.info(response.getMessage());
                } catch (NullResponseException e) {
                    // A null server response is only logged; the token is not sent again.
                    ApiClient.LOG.severe("server response is null");
                    return;
                }
            }
        };
	    thread.start();
	}


    public final void refreshPurchaseStatus(boolean purchase_status) {
        // A confirmed purchase always clears the refused flag, even when the stored status is
        // already true.
        if (purchase_status){
            AppPreferences.setBooleanSetting("purchase_refused", false);
        }
        // Preferences and UI change only when the status actually changes, so repeated calls with
        // the same value do nothing more.
        if (AppPreferences.prefs.getBoolean("purchase_status", false)!=purchase_status) {
            Log.d("k", "refresh from subscription = "+purchase_status);
            AppPreferences.setBooleanSetting("purchase_status", purchase_status);
            if (activity instanceof MainActivity) ((MainActivity) activity).pagerAdapter.notifyDataSetChanged();
            if (activity instanceof MainActivity) ((MainActivity) activity).updatePurchaseMenuItem();
        }
    }

    // Implements PurchasesUpdatedListener
    public final l2.f_2 purchaseListener = new l2.f_2() {
        @Override
        public final void a(l2.d_2 billingResult, List<Purchase> purchases) {
            // Disposing the constructor's subscription means ConfigConsumer is not called if that
            // work has not finished yet.
            disposable.dispose();
            analytics.logPurchase(billingResult.a, "onPurchasesUpdated", billingResult.b);

            int responseCode = billingResult.a;
            if (responseCode == 0 && purchases != null) {
                String orderId = "";
                // Only consecutive purchases with the same orderId are merged. The comparison
                // starts from "", so a purchase whose orderId is empty is skipped.
                for (Purchase purchase : purchases) {
                    // skip consecutive entries with the same order id
                    if (!purchase.c.optString("orderId").equals(orderId)) {
                        orderId = purchase.c.optString("orderId");
                        Log.i("k", "purchase done " + purchase.c.optString("orderId"));
                        AppPreferences.setStringSetting("purchase_token", purchase.a());
                        // Only the first purchase changes the stored status; later ones find it
                        // already true and leave the UI alone.
                        refreshPurchaseStatus(true);
                        sendPurchaseToken(purchase.a());
                    }
                }
            } else if (responseCode == 1) {
                Log.w("k", "purchase cancelled");
                // A cancelled purchase clears the planets and aspects tables when checkUsageLimit
                // returns true; otherwise it is recorded as refused.
                if (AppPreferences.checkUsageLimit()) {
                    SettingsDatabase db = new SettingsDatabase(activity.getApplicationContext());
                    db.clearTable("planets");
                    db.clearTable("aspects");
                } else {
                    AppPreferences.setBooleanSetting("purchase_refused", true);
                }
            } else if (responseCode == 7) {
                // Resends the stored token; when none was stored, the string "null" is sent.
                sendPurchaseToken(AppPreferences.prefs.getString("purchase_token", "null"));
                Log.w("k", "purchase already done");
            } else if (responseCode == 4) {
                Log.w("k", "purchase not available");
            } else {
                Log.w("k", "billingResult responseCode : " + responseCode );
            }
        }

    };


}
