// Stand-in for Firebase Performance's FirebasePerformance as its component is built (obfuscated
// app.perf.b_2): the seven providers' values; e = its logger.
package app.perf;

public final class b_2 {
    public static final db.a_2 e = db.a_2.d();

    public b_2(Object app, Object remoteConfigProvider, Object installations, Object transportFactoryProvider,
            Object remoteConfigManager, Object configResolver, Object sessionManager) {
    }
}
