// Stand-in for Firebase Crashlytics' executors (obfuscated aa.p0_2): a = the common executor.
package aa;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class p0_2 {
    public static final ExecutorService a = Executors.newSingleThreadExecutor();
}
