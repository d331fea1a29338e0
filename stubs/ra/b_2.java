// Stand-in for Firebase's component Provider (obfuscated ra.b_2).
package ra;

public interface b_2<T> {
    T get();
}
