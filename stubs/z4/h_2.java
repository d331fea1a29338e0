// Stand-in for Firebase Crashlytics' analytics-available handler (obfuscated z4.h_2).
package z4;

public final class h_2 {
    public final Object a;

    public h_2(Object owner) {
        this.a = owner;
    }
}
