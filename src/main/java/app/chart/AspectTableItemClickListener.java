/*
 * Handles taps in the aspect table grid. The tapped position is looked up in the grid's current
 * adapter, and the item is cast to ImageLayer and passed to the fragment's onItemSelected, so that
 * adapter must hold ImageLayer items.
 */
package app.chart;

import android.view.View;
import android.widget.AdapterView;

import com.pelnedor.astrotab.gui.main.AspectTableFragment;

import ui.ImageLayer;

public final class AspectTableItemClickListener implements AdapterView.OnItemClickListener
{
	public final AspectTableFragment fragment;

	public AspectTableItemClickListener(AspectTableFragment aspectTableFragment)
	{
		fragment = aspectTableFragment;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View itemView, int i, long l)
	{
		fragment.onItemSelected((ImageLayer)fragment.gridView.getAdapter().getItem(i));
	}
}
