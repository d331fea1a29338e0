// Stand-in for Play Billing's BillingResults constants (obfuscated l2.r_2). Every result is a failure
// code; none is 1 (user cancelled) or 7 (already owned).
package l2;

public final class r_2 {
    /** DEVELOPER_ERROR: the product type is empty. */
    public static final d_2 d = new d_2(5, "SKU type can't be empty.");
    /** DEVELOPER_ERROR: no valid product type. */
    public static final d_2 e = new d_2(5, "Please provide a valid product type.");
    /** FEATURE_NOT_SUPPORTED: extra buy-intent params. */
    public static final d_2 f = new d_2(-2, "Client does not support extra params.");
    /** BILLING_UNAVAILABLE: the client is not ready. */
    public static final d_2 i = new d_2(3, "Billing service unavailable on device.");
    /** SERVICE_TIMEOUT. */
    public static final d_2 j = new d_2(-3, "Timeout communicating with service.");
    /** FEATURE_NOT_SUPPORTED: subscriptions. */
    public static final d_2 k = new d_2(-2, "Client does not support subscriptions.");
    /** FEATURE_NOT_SUPPORTED: multi-item purchases. */
    public static final d_2 l = new d_2(-2, "Client does not support multi-item purchases.");
    /** FEATURE_NOT_SUPPORTED: offer tokens. */
    public static final d_2 m = new d_2(-2, "Client does not support offer_id_token.");
    /** FEATURE_NOT_SUPPORTED: ProductDetails. */
    public static final d_2 n = new d_2(-2, "Client does not support ProductDetails.");
}
