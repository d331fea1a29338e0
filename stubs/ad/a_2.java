// Stand-in for the Provider interface of the dependency injection bundled in Firebase Performance
// (obfuscated ad.a_2): get = provide the value.
package ad;

public interface a_2<T> {
    T get();
}
