// Stand-in for Firebase Performance's NetworkRequestMetric builder holder (obfuscated pb.s): a_2 is
// the builder, t the message being built, p = copyOnWrite.
package pb;

public final class s {
    public static final class a_2 {
        public final lb.h_2 t = new lb.h_2();

        public final void p() {
        }
    }
}
