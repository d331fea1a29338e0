// Stand-in for Firebase Performance's background preference load used by prefs.PrefsStore: opens
// the store's SharedPreferences file on the executor and hands it to the store.
package prefs;

import android.content.Context;

public final class PrefsLoadTask implements Runnable {
    public final int kind;
    public final PrefsStore store;
    public final Context context;

    public PrefsLoadTask(int kind, PrefsStore store, Context context) {
        this.kind = kind;
        this.store = store;
        this.context = context;
    }

    @Override
    public void run() {
        store.prefs = context.getSharedPreferences("PrefsStore", Context.MODE_PRIVATE);
    }
}
