// Stand-in for Play services' OnFailureListener (obfuscated i7.e_2): e = onFailure.
package i7;

public interface e_2 {
    void e(Exception exception);
}
