// Stand-in for kotlinx.coroutines' CoroutineExceptionHandler (obfuscated pd.b_2) and its key (a_2.a).
package pd;

public interface b_2 {
    void handleException(dd.f_2 context, Throwable exception);

    final class a_2 {
        public static final Object a = new Object();
    }
}
