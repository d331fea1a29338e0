// Stand-in for the Play Billing library's bundled ImmutableList (obfuscated z6.s).
package z6;

import java.util.AbstractList;

public abstract class s<E> extends AbstractList<E> {
}
