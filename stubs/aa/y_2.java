// Stand-in for Firebase Crashlytics' core (obfuscated aa.y_2): l = its executor.
package aa;

import java.util.concurrent.Executor;

public class y_2 {
    public final Executor l = Runnable::run;
}
