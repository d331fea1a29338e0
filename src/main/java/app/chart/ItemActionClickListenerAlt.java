/*
 * A second click handler for a share target row that acts the same way: the position captured when
 * it is built picks the adapter item passed to shareWithTarget along with the adapter's dialog.
 */
package app.chart;

import android.view.View;

public final class ItemActionClickListenerAlt implements View.OnClickListener
{
	public final ShareDialogFragment.ShareTargetAdapter adapter;
	public final int position;

	public ItemActionClickListenerAlt(ShareDialogFragment.ShareTargetAdapter itemactionadapteralt, int i)
	{
		adapter = itemactionadapteralt;
		position = i;
	}

	@Override
	public final void onClick(View view)
	{
		ShareDialogFragment.shareWithTarget(adapter.dialog, adapter.getItem(position));
	}
}
