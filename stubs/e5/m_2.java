// Stand-in for Google Mobile Ads' RequestConfiguration (obfuscated e5.m_2): the test device ids.
package e5;

import java.util.ArrayList;
import java.util.List;

public final class m_2 {
    public final List<String> a;

    public m_2(List<String> testDeviceIds) {
        this.a = new ArrayList<>(testDeviceIds);
    }
}
