/*
 * Holds the ordered chart page fragments for one chart mode and one screen orientation. loadPages
 * reads the saved order from the settings database's pages table and rebuilds each fragment from
 * its stored class name and secondary flag. If no rows match, or a name cannot be resolved, it
 * falls back to addDefaultPages. containsPage compares pages by the TAG and isSecondary values in
 * their arguments, and with a null argument it finds the placeholder left by an unresolved name.
 */
package app.chart;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.AstroMode;
import app.names.SettingsDatabase;
import com.pelnedor.astrotab.gui.main.AspectListFragment;
import com.pelnedor.astrotab.gui.main.AspectTableFragment;
import com.pelnedor.astrotab.gui.main.ChartStatFragment;
import com.pelnedor.astrotab.gui.main.HouseListFragment;
import com.pelnedor.astrotab.gui.main.InterpretationListFragment;
import com.pelnedor.astrotab.gui.main.PlanetListFragment;
import com.pelnedor.astrotab.gui.main.SignListFragment;
import com.pelnedor.astrotab.gui.main.SkyMapFragment;
import app.util.OrientationUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageFragmentList extends ArrayList<Fragment>
{
	/**
	 * Replaces the contents with the built-in layout. In portrait: the sky map and the primary
	 * planet list, then a secondary planet list for a dual-chart mode id and the interpretation
	 * list for any mode id other than 0. In landscape: only the planet list, plus the secondary
	 * one in dual-chart mode. For example, portrait with a dual-chart mode id other than 0 gives
	 * four pages.
	 */
	public final void addDefaultPages(FragmentActivity context, int i)
	{
		clear();
		if (OrientationUtils.isPortrait(context))
		{
			add(SkyMapFragment.newInstance(context));
			add(PlanetListFragment.newInstance(context, false));
			if (AstroMode.isDualChartModeId(i))
			{
				add(PlanetListFragment.newInstance(context, true));
			}
			if (i != 0)
			{
				add(InterpretationListFragment.newInstance(context));
			}
		} 
		else
		{
			add(PlanetListFragment.newInstance(context, false));
			if (AstroMode.isDualChartModeId(i))
			{
				add(PlanetListFragment.newInstance(context, true));
			}
		}
	}
	
	public final boolean containsPage(Fragment fragment)
	{
		// A null argument searches for a null entry, which loadPages adds when a stored name
		// matches no known page.
		if (fragment == null)
		{
			Iterator<Fragment> iterator;
			iterator = iterator();
			while (iterator.hasNext())
			{
				if (iterator.next() == null)
				{
					return true;
				}
			}
		} 
		else
		{
			// Otherwise two pages count as the same when their arguments hold equal TAG strings
			// and equal isSecondary flags, so a primary and a secondary planet list are different
			// pages; an entry without arguments never matches.
			Bundle bundle = fragment.getArguments();
			Iterator<Fragment> iterator1 = iterator();
			while (iterator1.hasNext())
			{
				Bundle current = iterator1.next().getArguments();
				if (current != null
						&& bundle != null
						&& current.getString("TAG").equals(bundle.getString("TAG"))
						&& current.getBoolean("isSecondary") == bundle.getBoolean("isSecondary"))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final void loadPages(FragmentActivity context, int i)
	{
		
		SettingsDatabase settings = new SettingsDatabase(context);
		String str;
		SQLiteDatabase database;
		Cursor cursor;
		boolean flag;
		// Saved layouts are stored per mode name and per orientation, with "port" and "land" as
		// the orientation values.
		if (OrientationUtils.isPortrait(context))
		{
			str = "port";
		} 
		else
		{
			str = "land";
		}
		database = settings.new DatabaseHelper().getReadableDatabase();
		cursor = 
				database
				.query(
						"pages", 
						null, 
						"mode = ? AND orientation = ?", 
						new String[]{AstroMode.modeNameOf(i), str}, 
						null, 
						null,
						"page_order ASC");
		// The list is cleared only when saved rows exist; with none, addDefaultPages below clears
		// and refills it.
		if (cursor.getCount() != 0)
		{
			clear();
			while (cursor.moveToNext())
			{
				String str1 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				boolean flag1;
				ShareMenuFragment fragment;
				// is_secondary is stored as an integer; only 1 gives a secondary page, and any
				// other value gives a primary one.
				if (cursor.getInt(cursor.getColumnIndexOrThrow("is_secondary")) == 1)
				{
					flag1 = true;
				} 
				else
				{
					flag1 = false;
				}
				fragment = null;
				if (str1.equals("SkyMapFragment"))
				{
					fragment = SkyMapFragment.newInstance(settings.context);
				} 
				else
				{
					if (str1.equals("ChartStatFragment"))
					{
						fragment = ChartStatFragment.newInstance(settings.context);
					} 
					else
					{
						if (str1.equals("PlanetListFragment"))
						{
							fragment = PlanetListFragment.newInstance(settings.context, flag1);
						} 
						else
						{
							if (str1.equals("AspectListFragment"))
							{
								fragment = AspectListFragment.newInstance(settings.context, flag1);
							} 
							else
							{
								if (str1.equals("SignListFragment"))
								{
									fragment = SignListFragment.newInstance(settings.context, flag1);
								} 
								else
								{
									if (str1.equals("AspectTableFragment"))
									{
										fragment = AspectTableFragment.newInstance(settings.context, flag1);
									} 
									else
									{
										if (str1.equals("HouseListFragment"))
										{
											fragment = HouseListFragment.newInstance(settings.context, flag1);
										} 
										else
										{
											if (str1.equals("InterpretationListFragment"))
											{
												fragment = InterpretationListFragment.newInstance(settings.context);
											} 
											else
											{
												// For an unknown name a warning is logged and
												// fragment stays null. The null is still added, so
												// containsPage(null) below switches to the default
												// layout.
												Log.w(settings.tag, (new StringBuilder())
														.append("unable to find page fragment ")
														.append(str1)
														.toString());
											}
										}
									}
								}
							}
						}
					}
				}
				add(fragment);
			}
			cursor.close();
			database.close();
			flag = true;
		} 
		else
		{
			cursor.close();
			database.close();
			flag = false;
		}
		// With no saved rows, or with at least one unresolved name, everything that was read is
		// discarded and the default pages are installed.
		if (!flag || containsPage(null))
		{
			addDefaultPages(context, i);
		}
	}
}
