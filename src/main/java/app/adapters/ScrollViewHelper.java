/*
 * Bundles four unrelated single-method callbacks into one stateless object; each override passes
 * its argument straight to one existing call and keeps no fields, so one instance can serve every
 * role.
 */
package app.adapters;

import android.util.JsonReader;
import android.view.View;

import com.google.firebase.abt.component.AbtRegistrar;
import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

import v9.e_2;
import v9.x;

public final class ScrollViewHelper implements JsonMapper.JsonHandler, SuccessContinuation, ExtendedScrollView.RemoveCallback, e_2 {
    @Override
    public Task then(final Object container) {
        // Ignores the incoming value and yields an already-completed task whose result is null.
        return Tasks.forResult(null);
    }

    @Override
    public void onRemove(ExtendedScrollView parent, Object child) {
        // Casting assumes the child is a View; any other object throws ClassCastException.
        parent.removeView((View) child);
    }

    @Override
    public Object parseJson(JsonReader jr) throws IOException {
        return JsonMapper.parse(jr);
    }

    @Override
    public Object c(x application) {
        return AbtRegistrar.a(application);
    }
}
