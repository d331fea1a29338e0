// Stand-in for Play Billing's ProxyBillingActivity (com.android.billingclient.api): the purchase UI
// host. There is no purchase UI here, so it closes at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once in this stub, unlike Play Billing's, which launches the purchase flow.
        finish();
    }
}
