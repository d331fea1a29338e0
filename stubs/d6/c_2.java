// Stand-in for Play services' GoogleApi (com.google.android.gms.common.api.GoogleApi, obfuscated
// d6.c_2): d = the api options. There is no Play services here: every call (d(int, call)) gives a task
// that fails as cancelled (16).
package d6;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class c_2 {
    public final Context q;
    public final Object d;

    public c_2(Context context, Object options) {
        this.q = context;
        this.d = options;
    }

    /** doRead/doWrite(call): fails as cancelled. */
    public final i7.c0_2 d(int method, e6.m_2 call) {
        i7.c0_2 task = new i7.c0_2();
        task.fail(new ApiException(new Status(16, "Cancelled by user.")));
        return task;
    }
}
