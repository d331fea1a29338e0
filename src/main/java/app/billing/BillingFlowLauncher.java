/*
 * Handles the product-details reply from the Play Billing client. For each returned SKU it runs
 * the purchase checks and the Play Store buy-intent request inline, then starts
 * ProxyBillingActivity from the manager's activity. Data flows from the SkuDetails JSON into a
 * flow-parameter object, then into a Bundle of optional keys, and then into a callable handed to
 * the billing client with a 5000 ms limit. Failures caught by the checks are reported through
 * client.t, and the loop moves on to the next SKU. A non-success reply with an empty list calls
 * billingClient.q; any other non-success reply is only logged.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingFlowLauncher {
    /**
     * Supplies the analytics logger, billing client and launching activity used by each callback.
     */
    public final SubscriptionManager manager;

    public BillingFlowLauncher(SubscriptionManager manager){
        this.manager = manager;
    }

    public final void onSkuDetailsResponse(l2.d_2 billingResult, ArrayList<SkuDetails> skuDetailsList) {
        SubscriptionManager mgr = manager;
        // Logged before anything else, so every reply is recorded whatever its outcome; only code
        // 0 with a non-null list leads to a purchase launch.
        mgr.analytics.logPurchase(billingResult.a, "queryAvailableProducts", billingResult.b);
        if (billingResult.a == 0 && skuDetailsList != null) {
            // launch a billing flow for each returned product
            for (SkuDetails skuDetails : skuDetailsList) {
                ArrayList<SkuDetails> mSkuDetailsList = new ArrayList<>();
                mSkuDetailsList.add(skuDetails);
                boolean hasSkuDetails = !mSkuDetailsList.isEmpty();
                if (!hasSkuDetails) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                Object firstProduct = null;
                if (!hasSkuDetails) {
                    throw null;
                }
                // A null entry in skuDetailsList throws IllegalArgumentException here; the
                // exception leaves onSkuDetailsResponse and the remaining SKUs are skipped.
                if (mSkuDetailsList.contains(null)) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
                // Items to buy must all have the same type and package name, unless one is a Play Pass item.
                if (mSkuDetailsList.size() > 1) {
                    // The first item's type and package name are the reference. A pair is rejected
                    // only when neither side is play_pass_subs, so a Play Pass item may differ
                    // from the rest.
                    SkuDetails skuDetails1 = mSkuDetailsList.get(0);
                    String skuType = skuDetails1.a();
                    for (int i = 0, skuDetailsListSize = mSkuDetailsList.size(); i < skuDetailsListSize; i++) {
                        SkuDetails otherSku = mSkuDetailsList.get(i);
                        if (!skuType.equals("play_pass_subs") && !otherSku.a().equals("play_pass_subs")
                                && !skuType.equals(otherSku.a())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String packageName = skuDetails1.b.optString("packageName");
                    for (int i = 0, skuDetailsListSize = mSkuDetailsList.size(); i < skuDetailsListSize; i++) {
                        SkuDetails otherSku = mSkuDetailsList.get(i);
                        if (!skuType.equals("play_pass_subs") && !otherSku.a().equals("play_pass_subs")
                                && !packageName.equals(otherSku.b.optString("packageName"))) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }

                // Builds the flow parameters for a plain purchase: no account or profile id and no
                // personalized-offer flag.
                l2.c_2 billingFlowParams = new l2.c_2();
                // True when the first SKU carries a non-empty packageName. This counts as an extra
                // buy-intent parameter below, so such a SKU needs client.j.
                billingFlowParams.a = hasSkuDetails && !mSkuDetailsList.get(0).b.optString("packageName").isEmpty();
                billingFlowParams.b = null;
                billingFlowParams.c = null;
                boolean hasOldSkuInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldSkuInfo && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                // A proration mode of 0 and no old purchase token describe a new purchase rather
                // than a replacement.
                l2.c_2.b_2 subParams = new l2.c_2.b_2();
                subParams.a = null;
                subParams.b = 0;
                billingFlowParams.d = subParams;
                billingFlowParams.f = new ArrayList<>(mSkuDetailsList);
                billingFlowParams.g = false;
                // billingFlowParams.e is only read. Its emptiness decides the product-details
                // capability check and the API level below.
                billingFlowParams.e = z6.b_2.w;

                l2.a_2 client = mgr.billingClient;
                Activity activity = mgr.activity;
                // When client.r() is false, the SKU is reported with l2.r_2.i and nothing is
                // launched for it.
                if (!client.r()) {
                    client.t(l2.r_2.i);
                } else {
                    ArrayList<SkuDetails> skuDetailsList1 = new ArrayList<>();
                    skuDetailsList1.addAll(billingFlowParams.f);
                    z6.s productDetailsList = billingFlowParams.e;
                    Iterator iterator1 = skuDetailsList1.iterator();
                    // Only the first SKU of the list supplies the product id and type sent to
                    // Play; any further items travel in the bundle.
                    SkuDetails mSkuDetails = iterator1.hasNext() ? (SkuDetails) iterator1.next() : null;
                    Iterator iterator2 = productDetailsList.iterator();
                    if (iterator2.hasNext()) {
                        firstProduct = iterator2.next();
                    }
                    l2.c_2.a_2 mProductDetailsParams = (l2.c_2.a_2) firstProduct;
                    if (mSkuDetails == null) {
                        throw null;
                    }
                    // A type from a() equal to "subs" triggers the subscription capability check
                    // below.
                    String sku = mSkuDetails.b.optString("productId");
                    String skuType = mSkuDetails.a();
                    // Current client doesn't support extra params for buy intent.
                    boolean extraBuyIntentParams = billingFlowParams.b != null
                            || billingFlowParams.c != null
                            || billingFlowParams.d.b != 0
                            || billingFlowParams.a
                            || billingFlowParams.g;
                    // The capability checks run in this order, and the first failing one decides
                    // the reported result: subscriptions need h, extra parameters need j,
                    // multi-item lists need o and product details need p.
                    if (skuType.equals("subs") && !client.h) {
                        z6.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                        client.t(l2.r_2.k);
                    } else if (extraBuyIntentParams && !client.j) {
                        z6.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                        client.t(l2.r_2.f);
                    } else if (skuDetailsList1.size() > 1 && !client.o) {
                        z6.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                        client.t(l2.r_2.l);
                    } else if (!productDetailsList.isEmpty() && !client.p) {
                        z6.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        client.t(l2.r_2.n);
                    } else {
                        Future futureTask;
                        // With client.j, the bundle-based request l2.h_2 is used; otherwise only
                        // sku and type are sent through l2.i_2 and no bundle is built.
                        if (client.j) {
                            boolean enablePendingPurchases = client.k;
                            boolean enablePendingPurchasesForOneTimeProduct = client.q;
                            boolean enableAlternativeBilling = client.r;
                            String playBillingLibraryVersion = client.b;
                            Bundle bundle = new Bundle();
                            // Optional keys are added only when their value is set, so the bundle
                            // carries the library version plus only the options that apply.
                            bundle.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                            int prorationMode = billingFlowParams.d.b;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                bundle.putString("accountId", billingFlowParams.b);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                            }
                            if (billingFlowParams.g) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.d.a)) {
                                bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("originalExternalTransactionId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are advertised only when both k and q are true.
                            if (enablePendingPurchases && enablePendingPurchasesForOneTimeProduct) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (enableAlternativeBilling) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            List productParamsList;
                            if (!skuDetailsList1.isEmpty()) {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> offerIds = new ArrayList<>();
                                ArrayList<Integer> offerTypes = new ArrayList<>();
                                ArrayList<String> serializedDocids = new ArrayList<>();
                                boolean hasOfferIdTokens = false;
                                boolean hasOfferIds = false;
                                boolean hasOfferTypes = false;
                                boolean hasSerializedDocids = false;
                                // Offer data is collected into parallel lists with one entry per
                                // SKU, empty values included, so index i of each list refers to
                                // the same SKU. skuDetailsTokens is the exception: it skips empty
                                // tokens.
                                for (SkuDetails mSkuDetails2 : skuDetailsList1) {
                                    if (!mSkuDetails2.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(mSkuDetails2.b.optString("skuDetailsToken"));
                                    }
                                    String offerIdToken = mSkuDetails2.b.optString("offerIdToken");
                                    // Falls back to the snake_case key when offerIdToken is
                                    // missing or empty, since optString returns an empty string
                                    // for a missing key.
                                    if (offerIdToken.isEmpty()) {
                                        offerIdToken = mSkuDetails2.b.optString("offer_id_token");
                                    }
                                    String offerId = mSkuDetails2.b.optString("offer_id");
                                    org.json.JSONObject skuJson = mSkuDetails2.b;
                                    int offerType = 0;
                                    // A missing or non-numeric offer_type leaves 0, which counts
                                    // as no offer type.
                                    try {
                                        offerType = skuJson.getInt("offer_type");
                                    } catch (Exception ignored) {
                                    }
                                    String serializedDocid = mSkuDetails2.b.optString("serializedDocid");
                                    offerIdTokens.add(offerIdToken);
                                    hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);

                                    offerIds.add(offerId);
                                    hasOfferIds |= !TextUtils.isEmpty(offerId);

                                    offerTypes.add(offerType);
                                    hasOfferTypes |= offerType != 0;

                                    hasSerializedDocids |= !TextUtils.isEmpty(serializedDocid);

                                    serializedDocids.add(serializedDocid);
                                }
                                productParamsList = productDetailsList;
                                if (!skuDetailsTokens.isEmpty()) {
                                    // Setting an empty list is a no-op.
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                // Each list is attached only when at least one SKU had a non-empty
                                // value. Example: offer ids "" and "intro" give SKU_OFFER_ID_LIST
                                // ["", "intro"], while two empty ids add no key at all.
                                if (hasOfferIdTokens) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                }
                                if (hasOfferIds) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                }
                                if (hasOfferTypes) {
                                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                }
                                if (hasSerializedDocids) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                }

                                // The first item is the main one, so only add the additional ones.
                                if (skuDetailsList1.size() > 1) {
                                    // For three SKUs, additionalSkus and additionalSkuTypes each
                                    // receive the ids and types of items 1 and 2, in list order.
                                    ArrayList<String> additionalSkus = new ArrayList<>(
                                            skuDetailsList1.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList1.size() - 1);
                                    for (int i1 = 1; i1 < skuDetailsList1.size(); i1++) {
                                        additionalSkus.add(skuDetailsList1.get(i1).b.optString("productId"));
                                        additionalSkuTypes.add(skuDetailsList1.get(i1).a());
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                productParamsList = productDetailsList;
                                ArrayList<String> additionalSkus = new ArrayList<>(
                                        productParamsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(
                                        productParamsList.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                if (productParamsList.size() > 0) {
                                    throw null;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    // Setting an empty list is a no-op.
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }

                            // An offer-token list needs client.m; without it the SKU is reported
                            // with l2.r_2.m and the loop moves on to the next SKU.
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                client.t(l2.r_2.m);
                                continue;
                            }
                            boolean hasSkuPackageName;
                            // Records whether skuPackageName was sent; this feeds the API level
                            // choice below.
                            if (!TextUtils.isEmpty(mSkuDetails.b.optString("packageName"))) {
                                bundle.putString(
                                        "skuPackageName",
                                        mSkuDetails.b.optString("packageName"));
                                hasSkuPackageName = true;
                            } else {
                                if (mProductDetailsParams != null) {
                                    throw null;
                                }
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString(
                                        "accountName",
                                        null);
                            }
                            // A PROXY_PACKAGE extra on the launching activity's intent is
                            // forwarded with that package's installed versionName, looked up
                            // through client.e. If the package is not installed, the version reads
                            // "package not found". A null intent is only logged, and the launch
                            // continues.
                            Intent intent = activity.getIntent();
                            if (intent == null) {
                                z6.i_2.f("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString(
                                            "proxyPackageVersion",
                                            client.e
                                                    .getPackageManager()
                                                    .getPackageInfo(proxyPackage, 0)
                                                    .versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }

                            // The highest level is tried first: 17 needs client.p and a non-empty
                            // product list, 15 needs client.n and a package name, 9 needs
                            // client.k, and otherwise 6 is used. Example: p false, n true and a
                            // SKU with a packageName give 15.
                            int apiVersion = client.p && !productParamsList.isEmpty() ? 17
                                    : client.n && hasSkuPackageName ? 15
                                    : client.k ? 9
                                    : 6;

                            // Get buy intent from Google Play.
                            futureTask = client.v(new l2.h_2(client, apiVersion, sku, skuType, billingFlowParams, bundle),
                                    5000L, null, client.c);
                        } else {
                            futureTask = client.v(new l2.i_2(client, sku, skuType), 5000L, null, client.c);
                        }
                        try {
                            // Blocks the calling thread for up to 5000 ms. A timeout or
                            // cancellation reports l2.r_2.j, and any other exception reports
                            // l2.r_2.i.
                            Bundle buyIntentBundle = (Bundle) futureTask.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = z6.i_2.a(buyIntentBundle, "BillingClient");
                            String debugMessage = z6.i_2.d(buyIntentBundle, "BillingClient");
                            // A non-zero code from the buy-intent bundle is wrapped with its debug
                            // message into a new result and reported, and no activity is started.
                            if (responseCode != 0) {
                                z6.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                l2.d_2 result = new l2.d_2();
                                result.a = responseCode;
                                result.b = debugMessage;
                                client.t(result);
                                continue;
                            }

                            // Launch a proxy activity from the client application.
                            Activity activity1 = activity;
                            // Starts ProxyBillingActivity from the manager's activity, passing the
                            // BUY_INTENT PendingIntent taken from Play's reply.
                            Intent intent = new Intent(activity1, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            activity1.startActivity(intent);
                        } catch (TimeoutException | CancellationException e) {
                            z6.i_2.g(e, "BillingClient", "Time out while launching billing flow. Try to reconnect");
                            client.t(l2.r_2.j);
                            continue;
                        } catch (Exception e) {
                            z6.i_2.g(e, "BillingClient", "Exception while launching billing flow. Try to reconnect");
                            client.t(l2.r_2.i);
                            continue;
                        }
                    }
                }
            }
        } else if (skuDetailsList != null && skuDetailsList.isEmpty()) {
            SubscriptionManager mgr1 = manager;
            mgr1.billingClient.q();
            Log.i("k", "querySkuDetailsAsync returns empty list");
        } else {
            Log.w("k", "querySkuDetailsAsync returns: " + billingResult.a);
        }
    }
}
