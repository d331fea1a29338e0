// Stand-in for Firebase's component Deferred (obfuscated ra.a_2).
package ra;

public interface a_2<T> {
}
