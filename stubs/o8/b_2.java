// Stand-in for Play Core's ReviewManager (obfuscated o8.b_2): a = requestReviewFlow. There is no Play
// Store here, so the request fails.
package o8;

public final class b_2 {
    public final i_2 q;

    public b_2(i_2 module) {
        this.q = module;
    }

    public final x8.n_2 a() {
        x8.n_2 task = new x8.n_2();
        task.fail(new IllegalStateException("Play Store is not available: no in-app review."));
        return task;
    }
}
