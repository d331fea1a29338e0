// Stand-in for Play Billing's SkuDetails (com.android.billingclient.api.SkuDetails): the product JSON
// (b) and its type (a()). The stand-in billing client never returns one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String originalJson;
    public final JSONObject b;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.b = new JSONObject(jsonSkuDetails);
    }

    /** getType(). */
    public String a() {
        return b.optString("type");
    }
}
