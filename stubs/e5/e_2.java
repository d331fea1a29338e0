// Stand-in for Google Mobile Ads' AdRequest (obfuscated e5.e_2) and its Builder (a_2).
package e5;

public class e_2 {
    public e_2(a_2 builder) {
    }

    public static class a_2 {
    }
}
