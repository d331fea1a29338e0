/*
 * Runs one of two jobs, picked by kind. Kind 0 takes one memory reading and queues it on the
 * collector. Any other kind signs the current account in against the server API. It first asks GET
 * /token for a token, then falls back to POST /user with the account's id token, and stores
 * whether a token came back as the "user_synchronized" setting. If the billing check has a setup
 * callback, it then runs a timed trace that covers subscription setup and the name and
 * interpretation list syncs, each gated by its own setting. The HTTP method and authorization are
 * static ApiClient fields that every request step shares, so the order of the steps matters.
 */
package sync;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.perf.FirebasePerformance;

import com.google.firebase.perf.metrics.Trace;
import handlers.DefaultSetupCallback;

import app.zodiac.api.ApiResponse;
import app.zodiac.api.ApiClient;
import app.zodiac.api.NullResponseException;

import app.billing.AccountSyncManager;
import app.billing.BillingCheck;
import app.billing.SubscriptionManager;

import perf.logging.PerfLogger;

import model.MemoryMetric;

import app.names.InterpretationCache;
import app.names.NamesDbManager;

import app.filter.AppPreferences;

import tasks.UpdateNameListThread;

import util.MemoryUsageSnapshot;

public final class SyncTask implements Runnable {
    // 0 collects a gauge reading, any other value runs the user synchronization.
    public final int kind;
    
    /**
     * Its type depends on kind: a MemoryGaugeCollector for kind 0 and a BillingCheck otherwise;
     * run casts it without checking, so a mismatch throws ClassCastException.
     */
    public final Object target;
    /**
     * A MemoryUsageSnapshot for kind 0 and an Activity otherwise, cast the same way in run.
     */
    public final Object argument;
    
    public SyncTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    
    @Override public final void run() {
        switch (kind) {
            case 0: {
                // For kind 0, target must be a MemoryGaugeCollector and argument a
                // MemoryUsageSnapshot. A null reading is not queued.
                MemoryGaugeCollector collector = (MemoryGaugeCollector) target;
                MemoryMetric reading = collector.collectSample((MemoryUsageSnapshot) argument);
                if (reading != null) {
                    collector.samples.add(reading);
                }
                return;
            }
            default: {
                BillingCheck billingCheck = (BillingCheck) target;
                Activity activity = (Activity) argument;

                String userId = AccountSyncManager.accountName;
                // The method lives in a static field, so it is set right before each request; the
                // POST fallback below sets it again.
                ApiClient.method = "GET";
                // For example, an account name of "alice" gives "/token?user=alice".
                String path = String.format("/token?user=%1$s", userId);
                ApiResponse tokenCall = new ApiResponse(ApiClient.request(path, null));
                try {
                    ApiClient.authorization = tokenCall.getToken();
                } catch (NullResponseException e) {
                    ApiClient.LOG.severe("server response is null");
                    // No token came back: a token of an earlier sync must not pass for one.
                    ApiClient.authorization = null;
                }

                // Reached when the token call threw or getToken returned null.
                if (ApiClient.authorization == null) {
                    // The account's id token goes to the server as the "access-token" header of
                    // the POST.
                    String accessToken = AccountSyncManager.getInstance(activity).idToken;
                    AppPreferences sp = AppPreferences.getInstance(billingCheck.appContext);
                    ApiClient.method = "POST";
                    android.util.Pair<String, String> header = new android.util.Pair<>("access-token", accessToken);
                    ApiResponse userCall = new ApiResponse(ApiClient.request("/user", null, header));
                    try {
                        ApiClient.authorization = userCall.getToken();
                    } catch (NullResponseException e) {
                        ApiClient.LOG.severe("server response is null");
                    }
                    // The setting records only whether this POST produced a token, so a failed
                    // fallback stores false.
                    boolean userSynchronized = ApiClient.authorization != null;
                    sp.setBooleanSetting("user_synchronized", userSynchronized);
                } else {
                    // The GET already produced a token, so the user counts as synchronized without
                    // the POST.
                    AppPreferences.getInstance(billingCheck.appContext).setBooleanSetting("user_synchronized", true);
                }

                // With no callback, the trace and both list syncs are skipped, though the setting
                // above is already written.
                BillingCheck.SetupCallback listener = billingCheck.callback;
                if (listener != null) {
                    // The listener must be a DefaultSetupCallback whose target is a
                    // BillingCheck. That owner's context drives both list syncs below.
                    BillingCheck owner = ((DefaultSetupCallback) listener).target;
                    PerfLogger logger = PerfLogger.getInstance();
                    // The trace brackets the subscription setup and both list syncs; it is stopped
                    // only at the end of this block.
                    Trace trace = FirebasePerformance.getInstance()
                            .newTrace("Synchronization");
                    trace.start();
                    // The instance is not kept; only its construction is used.
                    new SubscriptionManager(activity, 1);

                    /* Synchronize name list. */
                    {
                        AppPreferences sp = AppPreferences.getInstance(owner.appContext);
                        // Name sync runs only when "SyncNames" is true, with an
                        // UpdateNameListThread for the owner handed to startSync.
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
                            // The "SyncIntpOverride" setting is read fresh and passed as the
                            // argument to synchronize.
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
