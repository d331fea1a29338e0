// Stand-in for Google Mobile Ads' background initialization task (obfuscated k5.i2_2).
package k5;

import android.content.Context;

public final class i2_2 implements Runnable {
    public final l2_2 a;
    public final Context b;

    public i2_2(l2_2 manager, Context context) {
        this.a = manager;
        this.b = context;
    }

    @Override
    public final void run() {
        a.c(b);
    }
}
