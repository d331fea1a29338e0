// Stand-in for Play services' Tasks (obfuscated i7.l_2): e = forResult.
package i7;

public final class l_2 {
    public static <T> i_2<T> e(T result) {
        c0_2<T> task = new c0_2<>();
        task.succeed(result);
        return task;
    }
}
