/*
 * Holds one process-wide ads helper. Creating it registers a test-device request configuration and
 * then starts ads SDK initialization, which runs on a background executor or on the calling thread
 * depending on runtime flags. getInstance creates it lazily, and loadBanner defers banner work to
 * the banner view's message queue.
 */
package app.billing;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k5.h2_2;
import k5.i2_2;
import k5.k2_2;
import k5.l2_2;
import k5.n_2;

import p6.az;
import p6.f70;
import p6.np;
import p6.x60;
import p6.xq;

import v9.LayoutPostRunnable;

public final class AdsManager {

    public final Context context;

    public static AdsManager instance;

    /**
     * Creates the single instance on the first call; later calls ignore their argument and return
     * the same object.
     */
    public static AdsManager getInstance(Context application) {

        if (instance == null) {
            instance = new AdsManager(application);
        }

        return instance;
    }

    public AdsManager(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();

        List<String> deviceIds = Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB");
        ArrayList<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.clear();
        if (deviceIds != null) {
            testDeviceIds.addAll(deviceIds);
        }
        RequestConfiguration testDeviceConfig = new RequestConfiguration(testDeviceIds);

        // Apply the request configuration with the test devices.
        l2_2 settingManager = l2_2.a();
        // The test-device configuration is swapped in under lock e before the initialization
        // guard, so it is applied even when initialization has already begun.
        synchronized (settingManager.e) {
            RequestConfiguration previousConfig = settingManager.g;
            settingManager.g = testDeviceConfig;
            if (settingManager.f != null) {
                previousConfig.getClass();
            }
        }

        {
            // Ensure that only one thread will perform initialization.
            l2_2 mobileAdsCore = l2_2.a();

            synchronized (mobileAdsCore.a) {
                // If either c or d is set, the constructor returns here and skips the rest;
                // otherwise c is set inside the same lock, so a concurrent caller sees it and
                // returns.
                if (mobileAdsCore.c || mobileAdsCore.d) {
                    return;
                }
                mobileAdsCore.c = true;
            }

            if (this.context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }

            synchronized (mobileAdsCore.e) {
                try {
                    mobileAdsCore.d(this.context);
                    mobileAdsCore.f.Z1(new k2_2(mobileAdsCore));
                    mobileAdsCore.f.m4(new az());
                    mobileAdsCore.g.getClass();
                    mobileAdsCore.g.getClass();
                } catch (RemoteException e) {
                    f70.h("MobileAdsSettingManager initialization failed", e);
                }

                np.b(this.context);
                // Both background branches also need the np.H7 flag, and xq.a is tried before
                // xq.b; when neither pair holds, initialization runs synchronously on this thread.
                if ((Boolean) xq.a.d() && (Boolean) n_2.d.c.a(np.H7)) {
                    f70.b("Initializing on bg thread");
                    x60.a.execute(new h2_2(mobileAdsCore, this.context));
                } else if ((Boolean) xq.b.d()
                        && (Boolean) n_2.d.c.a(np.H7)) {
                    x60.b.execute(new i2_2(mobileAdsCore, this.context));
                } else {
                    f70.b("Initializing on calling thread");
                    mobileAdsCore.c(this.context);
                }
            }
        }
    }

    public final void loadBanner(final FrameLayout bannerLayout) {
        // View.post queues the runnable on the UI thread, so the banner work runs after this call
        // returns rather than inside it.
        bannerLayout.post(new LayoutPostRunnable(1, this, bannerLayout));
    }
}
