// Stand-in for SPager's page entry (obfuscated k2.b_2): one fragment with its tab title.
package k2;

import androidx.fragment.app.Fragment;

public final class b_2 {
    public final Fragment fragment;
    public final String title;

    public b_2(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }
}
