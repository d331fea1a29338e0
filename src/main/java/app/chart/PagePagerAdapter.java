package app.chart;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class PagePagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Copy of the page list. Every entry is cast to ShareMenuFragment.
	 */
	public final ArrayList<ShareMenuFragment> fragments = new ArrayList<>(); 
	
	public PagePagerAdapter(MainSlidingActivity mainslidingactivity)
	{
		super(mainslidingactivity.getSupportFragmentManager());
	}
	
	@Override
	public final int getCount()
	{
		return fragments.size();
	}
	
	@Override
	public final CharSequence getPageTitle(int i)
	{
		// Out-of-range positions, and pages whose title lookup throws, get an empty title.
		if (i >= fragments.size())
		{
			return "";
		} 
		else
		{
			ShareMenuFragment frag = fragments.get(i);
			try
			{
				String str = frag.getArguments().getString("title");
				return str;
			} 
			catch (Exception exception)
			{
				return "";
			}
		}
	}
	
	@Override
	public final Object instantiateItem(ViewGroup viewgroup, int i)
	{
		Object obj;
		obj = super.instantiateItem(viewgroup, i);
		ShareMenuFragment frag = fragments.get(i);
		// If the instance returned for this position has a different class than the list now
		// holds, destroyItem is called and the lookup is repeated. This keeps a reordered position
		// from showing the old page type.
		if (frag != null && !obj.getClass().getSimpleName().equals(frag.getClass().getSimpleName()))
		{
			destroyItem(viewgroup, i, obj);
			obj = super.instantiateItem(viewgroup, i);
		}
		// A rebuilt list hands back the same instance for the page shown, whose menu the super hid.
		if (((androidx.viewpager.widget.ViewPager) viewgroup).getCurrentItem() == i) ((Fragment) obj).setMenuVisibility(true);
		return obj;
	}
	
	@Override
	public final Fragment getItem(int i)
	{
		return fragments.get(i);
	}

	public final void setPages(PageFragmentList pageFragmentList)
	{
		fragments.clear();
		for (Fragment fragment : pageFragmentList)
		{
			// Each page must be a ShareMenuFragment or this cast throws.
			fragments.add((ShareMenuFragment)fragment);
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
}
