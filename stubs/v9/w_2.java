// Stand-in for Firebase's OptionalProvider (obfuscated v9.w_2): a = whenAvailable. Nothing becomes
// available here, so the handler is never called.
package v9;

public class w_2<T> implements ra.a_2<T> {
    public void a(Object handler) {
    }
}
