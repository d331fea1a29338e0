// Stand-in for Play services' Continuation (obfuscated i7.a_2): b = then.
package i7;

public interface a_2<T, R> {
    R b(i_2<T> task) throws Exception;
}
