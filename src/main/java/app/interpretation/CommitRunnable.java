package app.interpretation;

/**
 * passes the selected interpretation to the parent fragment
 * and starts the fetch task there
 */
public final class CommitRunnable implements Runnable {
    public final InterpretationSelectFragment fragment;

    public CommitRunnable(InterpretationSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        InterpretationFragment intpFragment = (InterpretationFragment) fragment.getParentFragment();
        // The reference is shared, not copied, so later spinner changes edit the fragment's
        // interpretation too. Its language is then overwritten with the user's.
        intpFragment.interpretation = fragment.interpretation;
        intpFragment.interpretation.language = intpFragment.language;
        intpFragment.new FetchInterpretationTask().execute();
    }
}
