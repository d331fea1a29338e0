// Stand-in for Play services' OnSuccessListener (obfuscated i7.f_2): c = onSuccess.
package i7;

public interface f_2 {
    void c(Object result);
}
