// Stand-in for kotlinx.coroutines' CoroutineExceptionHandlerImpl (obfuscated pd.c_2): a = hand the
// exception to the thread's uncaught exception handler.
package pd;

public final class c_2 {
    public static void a(dd.f_2 context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
