/*
 * Passes each AppCompat content change on to the onContentViewChanged hook, after the super call,
 * so the new view is already set when the hook runs.
 */
package activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: a hook run each time the content view is set.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        onContentViewChanged();
    }

    /** Called after the content view has been set or changed. */
    public void onContentViewChanged() {
    }
}
