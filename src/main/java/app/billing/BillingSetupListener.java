/*
 * Reacts to billing setup finishing. If all features are already unlocked, it queries existing
 * purchases; otherwise it queries details of the premium in-app product. Any non-zero
 * billingResult.a stops it before either query. Each branch reports to its own callback, even when
 * no query is sent. Product results go to BillingFlowLauncher.onSkuDetailsResponse and purchase
 * results go to PurchasesHandler.a.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import listeners.PurchasesHandler;

public final class BillingSetupListener implements l2.b_2 {

    public final SubscriptionManager manager;

    public BillingSetupListener(SubscriptionManager manager){
        this.manager = manager;
    }

    @Override
    public final void a(l2.d_2 billingResult) {
        if (billingResult.a != 0) {
            return;
        }
        Log.v("k", "onBillingSetupFinished");

       // The static flag in SubscriptionManager is read at setup time, so its value at that moment
       // decides which query runs.
       if (!SubscriptionManager.allFeaturesUnlocked) {
            // look up the premium product
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("astrotab_premium_1");
            ArrayList<String> skus = new ArrayList<>(skuList);
            Log.v("k", "Query product " + skuList.get(0));
            l2.a_2 client = manager.billingClient;
            BillingFlowLauncher launcher = new BillingFlowLauncher(manager);
            // When client.r() is false, no query is sent; the launcher is called at once with
            // l2.r_2.i and a null details list.
            if (!client.r()) {
                launcher.onSkuDetailsResponse(l2.r_2.i, null);
            } else if (!TextUtils.isEmpty("inapp")) {
                ArrayList products = new ArrayList<>();
                for (String sku : skus) {
                    if (TextUtils.isEmpty(sku)) {
                        // One empty SKU aborts the whole query with an exception before anything
                        // is sent.
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    products.add(new l2.t_2(sku));
                }
                // A null return from v means the query did not start, so the launcher is called at
                // once with client.u() and null instead of waiting.
                if (client.v(new l2.y_2(client, "inapp", products, launcher), 30000L, new l2.g_2(0, launcher), client.s()) == null) {
                    launcher.onSkuDetailsResponse(client.u(), null);
                }
            } else {
                z6.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                launcher.onSkuDetailsResponse(l2.r_2.d, null);
            }
        }
        else {
            // look up the purchases already made
            l2.a_2 client = manager.billingClient;
            PurchasesHandler handler = new PurchasesHandler(manager);
            if (!client.r()) {
                handler.a(l2.r_2.i, z6.b_2.w);
            } else if (TextUtils.isEmpty("inapp")) {
                z6.i_2.f("BillingClient", "Please provide a valid product type.");
                handler.a(l2.r_2.e, z6.b_2.w);
            } else if (client.v(new l2.m_2(client, handler), 30000L, new l2.j_2(0, handler), client.s()) == null) {
                // Same fallback as the product query: a null from v reports client.u() at once,
                // with z6.b_2.w as the second argument.
                handler.a(client.u(), z6.b_2.w);
            }
        }
    }
}
