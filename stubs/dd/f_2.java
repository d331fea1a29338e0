// Stand-in for Kotlin's CoroutineContext as the merged library code uses it (obfuscated dd.f_2):
// get = the element under a key.
package dd;

public interface f_2 {
    <E> E get(Object key);
}
