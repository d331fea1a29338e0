// Stand-in for Play Core's TaskExecutors (obfuscated x8.d_2): a = MAIN_THREAD.
package x8;

import android.os.Handler;
import android.os.Looper;

public final class d_2 {
    public static final m_2 a = new m_2() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
}
