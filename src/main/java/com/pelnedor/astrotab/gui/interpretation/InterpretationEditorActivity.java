/*
 * Hosts an InterpretationFragment for editing and guards leaving it. The back key and the up
 * button both read the fragment's saved flag and storeButton. They either leave at once or show a
 * snackbar whose Exit action gets a click listener built with this activity. onCreate builds the
 * fragment from a bundle taken from the saved state or the launching intent, and
 * onSaveInstanceState writes the intent's bundle under the same key. The fragment field is set in
 * onCreate, and both exit paths dereference it.
 */
package com.pelnedor.astrotab.gui.interpretation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.AstroMode;
import app.interpretation.ActionClickListener;
import app.interpretation.InterpretationFragment;
import app.interpretation.ToggleClickListener;

import com.google.android.material.snackbar.Snackbar;
import com.pelnedor.astrotab.R;

public class InterpretationEditorActivity extends androidx.appcompat.app.AppCompatActivity
{
    public static final int REQUEST_CODE = 0;

    public InterpretationFragment fragment;

    // lets the snackbar's exit action fall back to the default back handling
    public static void performSuperBackPressed(InterpretationEditorActivity activity)
    {
        activity.superOnBackPressed();
    }

    @Override
    public final void onBackPressed()
    {
        // Back leaves at once while the fragment is saved. Otherwise the user must confirm with
        // Exit on the snackbar. The store button is enabled exactly when the snackbar path is
        // taken.
        boolean unsaved = !fragment.saved;

        fragment.storeButton.setEnabled(unsaved);
        if (!unsaved)
        {
            super.onBackPressed();
        }
        else
        {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "interpretation not stored, changes will be lost", Snackbar.LENGTH_LONG);
            snackbar.setAction("Exit", new ToggleClickListener(this, 0));
            snackbar.show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The fragments are not restored: the one added below restarts from the saved bundle, and
        // a restored one would show beside it.
        super.onCreate(null);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String[] modes = getResources().getStringArray(R.array.modes);
        AstroMode.init(this);
        // AstroMode.init(this) runs before AstroMode.instance is read. The mode value picks the
        // entry in the modes array that is shown in the title.
        setTitle(getString(R.string.intp_mode_title, modes[AstroMode.instance.getMode()]));

        // Saved state is used first, but it only ever holds the intent's own bundle. With neither
        // present, the fragment gets null arguments.
        Bundle result = (savedInstanceState != null) ? savedInstanceState.getBundle("bundle") : getIntent().getBundleExtra("bundle");

        fragment = new InterpretationFragment();
        fragment.setArguments(result);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            boolean unsaved = !fragment.saved;

            fragment.storeButton.setEnabled(unsaved);
            // This is the same check as onBackPressed, except that a saved fragment ends with
            // finish() and the snackbar action is an ActionClickListener rather than a
            // ToggleClickListener.
            if (!unsaved)
            {
                finish();
            }
            else
            {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "interpretation not stored, changes will be lost", Snackbar.LENGTH_LONG);
                snackbar.setAction("Exit", new ActionClickListener(this, 0));
                snackbar.show();
            }

            // Returning true marks the up item as handled, so super.onOptionsItemSelected never
            // sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The launch bundle is stored, not the fragment's edits, so after recreation the fragment
        // starts again from what the activity was launched with.
        savedInstanceState.putBundle("bundle", getIntent().getBundleExtra("bundle"));
    }

    /**
     * Bridge from the static helper to AppCompatActivity's own back handling, which skips the
     * saved check in onBackPressed.
     */
    private void superOnBackPressed()
    {
        super.onBackPressed();
    }
}
