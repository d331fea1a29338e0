// Stand-in for Play Core's completion listener entry (obfuscated x8.h_2): calls the OnCompleteListener
// on its executor once the task is done.
package x8;

public final class h_2 {
    public final m_2 a;
    public final a_2 b;

    public h_2(m_2 executor, a_2 listener) {
        this.a = executor;
        this.b = listener;
    }

    public final void c(final n_2 task) {
        a.execute(() -> b.a(task));
    }
}
