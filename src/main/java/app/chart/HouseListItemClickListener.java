/*
 * Forwards a tap on a house list row to the owning fragment, which shows the detail for the tapped
 * position; the row id is ignored.
 */
package app.chart;

import android.view.View;
import android.widget.AdapterView;

import com.pelnedor.astrotab.gui.main.HouseListFragment;

public final class HouseListItemClickListener implements AdapterView.OnItemClickListener
{
	public final HouseListFragment fragment;
	
	public HouseListItemClickListener(HouseListFragment houseListFragment)
	{
		fragment = houseListFragment;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View itemView, int i, long l)
	{
		fragment.showDetail(i);
	}
}
