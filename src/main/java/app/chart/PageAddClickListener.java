/*
 * Adds the page picked in a dialog: the clicked index picks from the candidate list and the page
 * is appended. The list is then marked dirty for savePages, and the adapter refresh also pushes
 * the pages to the pager.
 */
package app.chart;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class PageAddClickListener implements DialogInterface.OnClickListener
{
	public final PageListFragment fragment;
	public final PageFragmentList pages;
	
	public PageAddClickListener(PageListFragment pagesFragment, PageFragmentList pageFragmentList)
	{
		fragment = pagesFragment;
		pages = pageFragmentList;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		fragment.pages.add((Fragment)pages.get(i));
		fragment.dirty = true;
		fragment.listAdapter.notifyDataSetChanged();
	}
}
