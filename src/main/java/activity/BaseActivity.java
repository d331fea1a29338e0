package activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's activities: short names for the action bar, the delegate and the fragment
 * manager, and a hook run each time the content view is set.
 */
public class BaseActivity extends AppCompatActivity {
    public ActionBar getAppBar() {
        return getSupportActionBar();
    }

    public AppCompatDelegate getBarDelegate() {
        return getDelegate();
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        onContentViewChanged();
    }

    /** Called after the content view has been set or changed. */
    public void onContentViewChanged() {
    }
}
