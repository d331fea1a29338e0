/*
 * Implements BillingCheck.SetupCallback with no method of its own and only holds the BillingCheck
 * it was made for.
 */
package handlers;

import app.billing.BillingCheck;

/** Marks a BillingCheck whose synchronization also brings the name and interpretation lists. */
public final class DefaultSetupCallback implements BillingCheck.SetupCallback {
    public final BillingCheck target;

    public DefaultSetupCallback(BillingCheck target) {
        this.target = target;
    }
}
