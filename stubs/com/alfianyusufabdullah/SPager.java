// Stand-in for the SPager library (com.alfianyusufabdullah.SPager), which is not served: a
// ViewPager that keeps its pages (v0) and the fragment manager they are shown with (w0).
package com.alfianyusufabdullah;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SPager extends ViewPager {
    /** Pages, each a k2.b_2 (fragment and title). */
    public final ArrayList<k2.b_2> v0 = new ArrayList<>();
    /** Fragment manager set by initFragmentManager. */
    public FragmentManager w0;

    public SPager(Context context) {
        super(context);
    }

    public SPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
