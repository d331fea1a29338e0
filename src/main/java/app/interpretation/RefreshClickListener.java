package app.interpretation;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
	public final InterpretationFragment fragment;

	public RefreshClickListener(InterpretationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The current interpretation and text are saved to the cache before a new upload task
		// starts.
		this.fragment.intpCache.saveInterpretation(this.fragment.interpretation, this.fragment.textId);
		this.fragment.new UploadInterpretationTask().execute();
	}
}
