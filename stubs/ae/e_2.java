// Stand-in for Apache HttpClient's HttpRequest as Firebase Performance's instrumentation reads it
// (obfuscated ae.e_2): d = getFirstHeader.
package ae;

public interface e_2 {
    a_2 d(String name);
}
