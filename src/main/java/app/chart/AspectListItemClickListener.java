/*
 * Routes a tap on an aspect list row to its fragment, which shows the detail for that row
 * position; the row id is ignored.
 */
package app.chart;

import android.view.View;
import android.widget.AdapterView;

import com.pelnedor.astrotab.gui.main.AspectListFragment;

public final class AspectListItemClickListener implements AdapterView.OnItemClickListener
{
	public final AspectListFragment fragment;
	
	public AspectListItemClickListener(AspectListFragment aspectListFragment)
	{
		fragment = aspectListFragment;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View itemView, int i, long l)
	{
		fragment.showDetail(i);
	}
}
