// Stand-in for Play Billing's Purchase (com.android.billingclient.api.Purchase): the purchase JSON as
// Play sends it (c) and the token (a()). Only a test makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String originalJson;
    public final String signature;
    public final JSONObject c;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.c = new JSONObject(jsonPurchaseInfo);
    }

    /** getPurchaseToken(). */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    public String getOrderId() {
        return c.optString("orderId");
    }
}
