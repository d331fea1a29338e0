// Stand-in for Firebase's startup task holder (obfuscated ab.a_2): a_3 is a task to run once (a).
package ab;

public final class a_2 {
    public interface a_3 {
        void a();
    }
}
