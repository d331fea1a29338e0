// Stand-in for Firebase Crashlytics' settings fetch task (obfuscated aa.w_2): there are no settings
// to fetch.
package aa;

import java.util.concurrent.Callable;

public final class w_2 implements Callable<Object> {
    public w_2(y_2 core, ha.d_2 settings) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
