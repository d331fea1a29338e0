package app.chart;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h0_2;

import java.util.ArrayList;

public final class PagePagerAdapter extends h0_2
{
	/**
	 * Copy of the page list. Every entry is cast to ShareMenuFragment.
	 */
	public final ArrayList<ShareMenuFragment> fragments = new ArrayList<>(); 
	
	public PagePagerAdapter(MainSlidingActivity mainslidingactivity)
	{
		super(mainslidingactivity.Y());
	}
	
	@Override
	public final int c()
	{
		return fragments.size();
	}
	
	@Override
	public final CharSequence e(int i)
	{
		// Out-of-range positions, and pages whose title lookup throws, get an empty title.
		if (i >= fragments.size())
		{
			return "";
		} 
		else
		{
			ShareMenuFragment frag = (ShareMenuFragment)fragments.get(i);
			try
			{
				String str = frag.u0().getString("title");
				return str;
			} 
			catch (Exception exception)
			{
				return "";
			}
		}
	}
	
	@Override
	public final Object f(ViewGroup viewgroup, int i)
	{
		Object obj;
		obj = super.f(viewgroup, i);
		ShareMenuFragment frag = (ShareMenuFragment)fragments.get(i);
		// If the instance returned for this position has a different class than the list now
		// holds, a(i, obj) is called and the lookup is repeated. This keeps a reordered position
		// from showing the old page type.
		if (frag != null && !obj.getClass().getSimpleName().equals(frag.getClass().getSimpleName()))
		{
			a(i, obj);
			obj = super.f(viewgroup, i);
		}
		return obj;
	}
	
	@Override
	public final Fragment m(int i)
	{
		return (Fragment)fragments.get(i);
	}

	public final void n(PageFragmentList pageFragmentList)
	{
		fragments.clear();
		for (Fragment fragment : pageFragmentList)
		{
			int noValue = ShareMenuFragment.NO_VALUE;
			// Each page must be a ShareMenuFragment or this cast throws.
			fragments.add((ShareMenuFragment)fragment);
		}
		h();
	}

	@Override
	public final int d()
	{
		return -2;
	}
}
