package sync;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.n0_2;

import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.gauges.GaugeManager;

import api.ApiCall;
import app.zodiac.api.ApiClient;
import app.zodiac.api.NullResponseException;

import appstate.AppStateTracker;

import callback.LocationChangeListener;

import app.billing.AccountSyncManager;
import app.billing.BillingCheck;
import app.billing.SubscriptionManager;

import http.Header;

import perf.logging.PerfLogger;

import model.GaugeReading;

import app.names.InterpretationCache;
import app.names.NamesDbManager;

import app.filter.AppPreferences;

import tasks.UpdateNameListThread;

import trace.TraceDefaults;

import transport.MetricTransport;

import util.MemoryUsageSnapshot;

/**
 * What target and argument must be depends on kind. Both are cast without checks, so a mismatch
 * throws ClassCastException.
 */
public final class SyncTask implements Runnable {
    // 0 collects a gauge reading, any other value runs the user synchronization.
    public final int kind;
    
    public final Object target;
    public final Object argument;
    
    public SyncTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    
    @Override public final void run() {
        switch (kind) {
            case 0: {
                // For kind 0, target must be a ReadingCollector and argument a
                // MemoryUsageSnapshot. A null reading is not queued.
                ReadingCollector collector = (ReadingCollector) target;
                GaugeReading reading = collector.collectReading((MemoryUsageSnapshot) argument);
                if (reading != null) {
                    collector.readings.add(reading);
                }
                return;
            }
            default: {
                // Any other kind needs a BillingCheck target and an Activity argument.
                BillingCheck billingCheck = (BillingCheck) target;
                Activity activity = (Activity) argument;

                String userId = AccountSyncManager.userId;
                // The HTTP method and the response are static fields on ApiClient. Each method is
                // set before its request is built.
                ApiClient.method = "GET";
                Object[] formatArgs = new Object[1];
                formatArgs[0] = userId;
                String path = String.format("/token?user=%1$s", formatArgs);
                ApiCall tokenCall = new ApiCall(ApiClient.buildRequest(path, null));
                try {
                    ApiClient.response = tokenCall.execute();
                } catch (NullResponseException e) {
                    ApiClient.LOG.severe("server response is null");
                }

                // With no token response, the user is posted with the stored access token.
                // user_synchronized then records whether that call got a response.
                if (ApiClient.response == null) {
                    String accessToken = AccountSyncManager.getInstance(activity).accessToken;
                    AppPreferences sp = AppPreferences.getInstance(billingCheck.appContext);
                    ApiClient.method = "POST";
                    Header header = new Header("access-token", accessToken);
                    ApiCall userCall = new ApiCall(ApiClient.buildRequest("/user", null, header));
                    try {
                        ApiClient.response = userCall.execute();
                    } catch (NullResponseException e) {
                        ApiClient.LOG.severe("server response is null");
                    }
                    boolean userSynchronized = ApiClient.response != null;
                    sp.setBooleanSetting("user_synchronized", userSynchronized);
                } else {
                    // A token response alone counts as synchronized.
                    AppPreferences.getInstance(billingCheck.appContext).setBooleanSetting("user_synchronized", true);
                }

                BillingCheck.SyncListener listener = billingCheck.syncListener;
                // Without a sync listener, the name and interpretation lists are not synchronized.
                if (listener != null) {
                    // The listener must be a LocationChangeListener whose target is a
                    // BillingCheck. That owner's context drives both list syncs below.
                    BillingCheck owner = (BillingCheck) ((LocationChangeListener) listener).target;
                    PerfLogger logger = TraceDefaults.logger;
                    // The "Synchronization" trace spans both list syncs. It starts before the
                    // first and stops after the second.
                    Trace trace = new Trace("Synchronization", MetricTransport.INSTANCE, new n0_2(),
                            AppStateTracker.getInstance(), GaugeManager.getInstance());
                    trace.start();
                    new SubscriptionManager(activity, 1);

                    /* Synchronize name list. */
                    {
                        AppPreferences sp = AppPreferences.getInstance(owner.appContext);
                        // Each list sync is gated by its own preference.
                        if (sp.getBooleanSetting("SyncNames")) {
                            NamesDbManager dbManager = new NamesDbManager(owner.appContext);
                            dbManager.startSync(new UpdateNameListThread(owner));
                        }
                    }

                    /* Synchronize interpretations list. */
                    {
                        AppPreferences sp = AppPreferences.getInstance(owner.appContext);
                        if (sp.getBooleanSetting("SyncIntp")) {
                            Context context = owner.appContext;
                            InterpretationCache intpCache = new InterpretationCache(context);
                            // The SyncIntpOverride preference is passed straight to synchronize.
                            intpCache.synchronize(
                                    AppPreferences.getInstance(context).getBooleanSetting("SyncIntpOverride"));
                        }
                    }

                    trace.stop();
                }
                return;
            }
        }
    }
}
