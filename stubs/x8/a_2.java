// Stand-in for Play Core's OnCompleteListener (obfuscated x8.a_2): a = onComplete.
package x8;

public interface a_2 {
    void a(n_2 task);
}
