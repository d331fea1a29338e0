package com.pelnedor.astrotab.gui.interpretation;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.a_2;
import androidx.fragment.app.z;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.main.InterpretationListFragment;

public class InterpretationTextActivity extends FragmentActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the list fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null)
        {
            InterpretationListFragment interpretationListFragment = InterpretationListFragment.newInstance(this);
            z fragmentManager = Y();
            a_2 transaction = new a_2(fragmentManager);
            transaction.e(R.id.root_container, interpretationListFragment, null, 1);
            transaction.h();
        }
    }
}
