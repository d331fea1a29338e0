/*
 * Logs a warning with task.k() attached whenever task.p() is false, and otherwise does nothing;
 * the activity is kept but never read.
 */
package app.callback;

import android.util.Log;

import com.pelnedor.astrotab.gui.MainActivity;

/**
 * Told when the in-app review request made at start completes. A request that fails (no Play Store)
 * is only logged; the main screen goes on without a review.
 */
public final class ReviewCompleteListener implements x8.a_2 {
    public final MainActivity activity;

    public ReviewCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(x8.n_2 task) {
        if (!task.p()) {
            Log.w("MainActivity", "in-app review not available", task.k());
        }
    }
}
