// Stand-in for Firebase Crashlytics' AnalyticsEventReceiver (obfuscated y9.b_2): a = onEvent.
package y9;

import android.os.Bundle;

public interface b_2 {
    void a(Bundle params, String name);
}
