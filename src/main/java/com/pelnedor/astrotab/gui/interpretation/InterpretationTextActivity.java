/*
 * Shows an InterpretationListFragment in a single-pane layout, adding it to the root container
 * only the first time the activity is created.
 */
package com.pelnedor.astrotab.gui.interpretation;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.main.InterpretationListFragment;

public class InterpretationTextActivity extends androidx.appcompat.app.AppCompatActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);

        // After recreation the fragment manager restores the list fragment itself, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null)
        {
            InterpretationListFragment interpretationListFragment = InterpretationListFragment.newInstance(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.root_container, interpretationListFragment);
            transaction.commit();
        }
    }
}
