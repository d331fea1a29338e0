// Stand-in for Google Mobile Ads' AdListener (obfuscated e5.c_2): c = onAdFailedToLoad.
package e5;

public abstract class c_2 {
    public void c(j_2 error) {
    }
}
