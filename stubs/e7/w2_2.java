// Stand-in for Play services measurement's flag list holder (obfuscated e7.w2_2): a = the flags.
package e7;

import java.util.Collections;
import java.util.List;

public final class w2_2 {
    public static final List a = Collections.emptyList();
}
