/*
 * Click handler for one row of the share target list: the row position is fixed when it is built,
 * and a click shares through that adapter item using the adapter's dialog.
 */
package app.chart;

import android.view.View;

public final class ItemActionClickListener implements View.OnClickListener
{
	public final ShareDialogFragment.ShareTargetAdapter adapter;
	public final int position;

	public ItemActionClickListener(ShareDialogFragment.ShareTargetAdapter itemactionadapter, int i)
	{
		adapter = itemactionadapter;
		position = i;
	}

	@Override
	public final void onClick(View view)
	{
		ShareDialogFragment.shareWithTarget(adapter.dialog, adapter.getItem(position));
	}
}
