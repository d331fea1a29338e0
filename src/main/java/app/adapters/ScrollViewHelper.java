package app.adapters;

import android.util.JsonReader;
import android.view.View;

import com.google.firebase.abt.component.AbtRegistrar;
import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

import i7.h_2;
import i7.i_2;
import i7.l_2;

import java.io.IOException;

import v9.e_2;
import v9.x;

/**
 * Stateless; each callback only forwards to another implementation.
 */
public final class ScrollViewHelper implements JsonMapper.JsonHandler, h_2, ExtendedScrollView.RemoveCallback, e_2 {
    @Override
    public i_2 b(final Object container) {
        // Ignores the container argument and always passes null.
        return l_2.e(null);
    }

    @Override
    public void onRemove(ExtendedScrollView parent, Object child) {
        // The cast throws ClassCastException if child is not a View.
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
