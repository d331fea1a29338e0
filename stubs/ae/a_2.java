// Stand-in for Apache HttpClient's Header as Firebase Performance's instrumentation reads it
// (obfuscated ae.a_2).
package ae;

public interface a_2 {
    String getValue();
}
