// Stand-in for Play services' SuccessContinuation (obfuscated i7.h_2): b = then.
package i7;

public interface h_2 {
    i_2 b(Object result);
}
