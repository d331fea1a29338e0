// Stand-in for Google Mobile Ads' initialization flags (obfuscated p6.xq): all off, so initialization
// runs on the calling thread.
package p6;

public final class xq {
    public static final Flag a = new Flag();
    public static final Flag b = new Flag();

    public static final class Flag {
        public final Object d() {
            return Boolean.FALSE;
        }
    }
}
