/*
 * Item click handler shared by two planet lists and chosen by index. With index 0, the tapped
 * position opens that row's detail in PlanetListFragment. Any other index treats the fragment as
 * PlanetListFragment2 and uses its first two rows as actions: row 0 offers planets not yet listed,
 * and row 1 starts adding a composite. Other rows do nothing.
 */
package app.chart;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.billing.SubscriptionManager;
import app.data.PlanetList;
import app.preferences.ConditionDialogListener;
import app.preferences.PlanetAddListener;
import app.preferences.PlanetListFragment2;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.gui.main.PlanetListFragment;
import com.pelnedor.astrotab.gui.preferences.EditCompositeActivity;

public final class PlanetOrCompositeItemClickListener implements AdapterView.OnItemClickListener
{
	public final int index;
	public final Fragment fragment;
	
	public PlanetOrCompositeItemClickListener(int i, Fragment preferencesFragm)
	{
		index = i;
		fragment = preferencesFragm;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long l)
	{
		switch (index)
		{
			case 0:
			{
				PlanetListFragment planetFragment = (PlanetListFragment)fragment;
				planetFragment.showDetail(i);
				break;
			}
			default:
			{
				PlanetListFragment2 planetListfrag = (PlanetListFragment2)fragment;
				if (i == 0)
				{
					PlanetList planetList = new PlanetList();
					// The candidates are enabled tab ids missing from the shared planets list,
					// each built as a Planet with the list's transit flag; for example, ids 1, 2
					// and 3 with 2 already listed leave 1 and 3.
					for (int current : SubscriptionManager.getEnabledTabsFor(planetListfrag.getContext(), false))
					{
						if (PlanetListFragment2.planets.findPlanetById(current) == null)
						{
							planetList.add(new Planet(current, planetListfrag.requireContext(), PlanetListFragment2.isTransit));
						}
					}
					int count;
					String[] names;
					count = planetList.size();
					names = new String[count];
					// names keeps planetList's order, so a dialog row index is also that planet's
					// index in planetList.
					for (int planetId = 0; planetId < count; planetId++)
					{
						names[planetId] = planetList.get(planetId).name;
					}
					// When nothing is left to add, a toast is shown instead of an empty dialog.
					if (count == 0)
					{
						Toast.makeText(planetListfrag.getContext(), R.string.pref_planet_add_no_more, Toast.LENGTH_SHORT).show();
					} 
					else
					{
						(new AlertDialog.Builder(planetListfrag.getContext())).setItems(names, new PlanetAddListener(planetListfrag, planetList)).create().show();
					}
				} 
				else if (i == 1)
				{
					// The intent is stored on the fragment before the dialog opens and carries the
					// transit flag as the secondary extra; ConditionDialogListener handles the
					// choice picked from add_composite_menu.
					planetListfrag.intent = new Intent();
					planetListfrag.intent.setClass(planetListfrag.getContext(), EditCompositeActivity.class);
					planetListfrag.intent.putExtra("secondary", PlanetListFragment2.isTransit);
					String[] menuItems = planetListfrag.requireContext().getResources().getStringArray(R.array.add_composite_menu);
					(new AlertDialog.Builder(planetListfrag.getContext())).setItems(menuItems, new ConditionDialogListener(planetListfrag)).create().show();
				}
				break;
			}
		}
	}
}
