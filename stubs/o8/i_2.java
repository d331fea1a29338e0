// Stand-in for Play Core review's context module (obfuscated o8.i_2).
package o8;

import android.content.Context;

public final class i_2 {
    public final Context a;

    public i_2(Context context) {
        this.a = context;
    }
}
