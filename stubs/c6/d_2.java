// Stand-in for Play services' Feature (com.google.android.gms.common.Feature, obfuscated c6.d_2).
package c6;

public final class d_2 {
    public final String q;
    public final long t;

    public d_2(String name, long version) {
        this.q = name;
        this.t = version;
    }
}
