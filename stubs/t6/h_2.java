// Stand-in for Play services Identity's feature list (obfuscated t6.h_2): a = the sign-in feature.
package t6;

public final class h_2 {
    public static final com.google.android.gms.common.Feature a = new com.google.android.gms.common.Feature("auth_api_credentials_begin_sign_in", 8L);
}
