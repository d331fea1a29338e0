// Stand-in for SPager's adapter (obfuscated k2.a_2): pages the fragments of its page list h.
package k2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class a_2 extends FragmentPagerAdapter {
    /** The pages, k2.b_2 entries. */
    public ArrayList h = new ArrayList();

    public a_2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ((b_2) h.get(position)).fragment;
    }

    @Override
    public int getCount() {
        return h.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((b_2) h.get(position)).title;
    }
}
