package app.interpretation;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
	public final InterpretationFragment fragment;

	public RefreshClickListener(InterpretationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The cache is reloaded for the current interpretation and text before a new LoadTask
		// starts.
		this.fragment.intpCache.saveInterpretation(this.fragment.interpretation, this.fragment.textId);
		this.fragment.new UploadInterpretationTask().execute();
	}
}
