// Stand-in for Google Mobile Ads' LoadAdError (obfuscated e5.j_2).
package e5;

public final class j_2 {
    public final int a;
    public final String b;

    public j_2(int code, String message) {
        this.a = code;
        this.b = message;
    }

    @Override
    public final String toString() {
        return "{ \"Code\": " + a + ", \"Message\": \"" + b + "\" }";
    }
}
