// Stand-in for Google Mobile Ads' executors (obfuscated p6.x60).
package p6;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class x60 {
    public static final Executor a = Executors.newSingleThreadExecutor();
    public static final Executor b = Executors.newSingleThreadExecutor();
}
