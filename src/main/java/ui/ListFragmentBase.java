/*
 * An activity base that finds the list view in its content, attaches the empty view and a click
 * listener, and passes item clicks on to onListItemClick for subclasses to handle. On the first
 * content change only the view is wired. On later changes the held adapter is set again on the
 * newly found list. A focus request is posted to the handler each time and removed again in
 * onDestroy.
 */
package ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnedor.astrotab.R;

import activity.BaseActivity;

/// <summary>
/// Base class for activities that show a list view.
/// </summary>
public class ListFragmentBase extends BaseActivity {
    public final Handler handler;
    public final Runnable focusRunner;
    public final ListItemClickListener itemClickListener;
    public ListAdapter adapter;
    public ListView list;
    public boolean contentRestored;

    /**
     * Default constructor.
     */
    public ListFragmentBase() {
        handler = new Handler();
        contentRestored = false;
        // Runs later on the handler and reads the list field at that time.
        focusRunner = new Runnable() {
            public void run() {
                list.focusableViewAvailable(list);
            }
        };
        itemClickListener = new ListItemClickListener(this);
    }

    @Override
    public final void onContentViewChanged() {
        View emptyView = findViewById(android.R.id.empty);
        list = findViewById(R.id.list);
        if (list == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }

        if (emptyView != null) {
            list.setEmptyView(emptyView);
        }

        list.setOnItemClickListener(itemClickListener);
        // False on the first call, because it is set true only at the end; later calls move the
        // adapter onto the new ListView.
        if (contentRestored) {
            final ListAdapter localAdapter = adapter;

            synchronized (this) {
                {
                    // list was found above and is non-null here, so ensureList returns at once.
                    ensureList();

                    adapter = localAdapter;
                    list.setAdapter(adapter);
                }
            }
        }

        // Posted rather than called, so focus is requested after the current work on this thread.
        handler.post(focusRunner);
        contentRestored = true;
    }

    /**
     * Ensure that list is initialized and that content view is set.
     */
    public final void ensureList() {
        // Only when no list is known is the simple_list layout set as the content.
        if (list != null) {
            return;
        }

        setContentView(R.layout.simple_list);
    }

    /**
     * An empty default, so clicks do nothing unless a subclass overrides this.
     */
    public void onListItemClick(View v, int position) {
    }

    @Override
    public final void onDestroy() {
        // Drops any focus request still pending so it does not run after destroy.
        handler.removeCallbacks(focusRunner);

        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list is set up before the superclass restores the saved state.
        ensureList();
        super.onRestoreInstanceState(savedInstanceState);
    }
}
