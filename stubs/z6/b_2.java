// Stand-in for the Play Billing library's bundled RegularImmutableList (obfuscated z6.b_2): w is the
// empty list.
package z6;

public final class b_2<E> extends s<E> {
    public static final s w = new b_2();

    @Override
    public final E get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public final int size() {
        return 0;
    }
}
