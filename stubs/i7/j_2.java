// Stand-in for Play services' TaskCompletionSource (obfuscated i7.j_2).
package i7;

public final class j_2<T> {
    public final c0_2<T> a = new c0_2<>();
}
