/*
 * Declares no members and only the Cloneable marker interface.
 */
package app.clone;

public final class CloneableMarker implements Cloneable {
}
