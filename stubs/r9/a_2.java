// Stand-in for Firebase's AnalyticsConnector (obfuscated r9.a_2) and its listener (a_3, a = onMessageTriggered).
package r9;

import android.os.Bundle;

public interface a_2 {
    interface a_3 {
        void a(int id, Bundle extras);
    }
}
