// Stand-in for Apache HttpClient's HttpResponse as Firebase Performance's instrumentation reads it
// (obfuscated ae.c_2): d = getFirstHeader.
package ae;

public interface c_2 {
    a_2 d(String name);
}
