/*
 * Fragment for editing which chart pages appear and in what order. It owns a PageFragmentList
 * loaded for the current mode and shows it in a drag-sort list with an extra header row.
 * PageListAdapter.notifyDataSetChanged copies list changes into the host activity's pager adapter.
 * Drag, remove, add and clear edits set dirty; savePages then rewrites this mode's and
 * orientation's rows in the pages table, and it reloads the list if the app mode changed since
 * loading.
 */
package app.chart;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.AstroMode;
import app.listeners.ItemClickListener;
import app.listeners.MenuClickListener;
import app.names.SettingsDatabase;
import com.mobeta.android.dslv.DragSortListView;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.MainActivity;
import app.util.OrientationUtils;
import com.mobeta.android.dslv.DragSortController;
import ui.HelpDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Iterator;

public class PageListFragment extends Fragment implements PopupMenu.OnMenuItemClickListener
{
	public static final int MODE_DEFAULT;
	public PagePagerAdapter pagerAdapter;
	public PageListAdapter listAdapter;
	public final PageFragmentList pages = new PageFragmentList();
	public AstroMode pageMode;
	public DragSortListView listView;
	/**
	 * Set by edits to the list; savePages writes to the database only while this is true.
	 */
	public boolean dirty;
	/**
	 * The mode id the pages were loaded for. It stays -1 until onActivityCreated reads the current
	 * mode, and savePages compares it with AstroMode to detect a mode switch.
	 */
	public int mode = -1;

	public PageListFragment()
	{
	}

	/**
	 * Persists the edited list when dirty, then reloads the pages if the app mode has changed.
	 */
	public final void savePages()
	{
		if (dirty)
		{
			AbstractCollection abstractcollection = pages;
			FragmentActivity context = getActivity();
			int j = mode;
			SettingsDatabase settingsdatabase;
			String str;
			SQLiteDatabase sqlitedatabase;
			ContentValues contentvalues;
			Iterator<Fragment> iterator;
			int k;
			settingsdatabase = new SettingsDatabase(context);
			if (OrientationUtils.isPortrait(context))
			{
				str = "port";
			} 
			else
			{
				str = "land";
			}
			sqlitedatabase = settingsdatabase.new DatabaseHelper().getWritableDatabase();
			// Existing rows for this mode and orientation are deleted first, so the loop below
			// writes the whole list again instead of merging.
			sqlitedatabase.delete("pages", 
					"mode = ? AND orientation = ?", 
					new String[] {AstroMode.modeNameOf(j), str});
			contentvalues = new ContentValues();
			iterator = abstractcollection.iterator();
			// k advances for every page, including pages skipped for having no arguments, so
			// page_order follows list positions and may have gaps. loadPages sorts by it
			// ascending, so stored orders 0 and 2 still load in that order.
			k = 0;
			while (iterator.hasNext())
			{
				Fragment fragment = iterator.next();
				Bundle bundle = fragment.getArguments();
				if (bundle != null)
				{
					contentvalues.clear();
					contentvalues.put("mode", AstroMode.modeNameOf(j));
					contentvalues.put("orientation", str);
					contentvalues.put("page_order", Integer.valueOf(k));
					contentvalues.put("name", bundle.getString("TAG"));
					contentvalues.put("is_secondary", Integer.valueOf(bundle.getBoolean("isSecondary") ? 1 : 0));
					// The full argument Bundle is marshalled into the data column as bytes; if
					// writing the bytes fails, a warning is logged and the row is inserted without
					// data.
					try
					{
						Parcel parcel = Parcel.obtain();
						bundle.writeToParcel(parcel, 0);
						ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
						bytearrayoutputstream.write(parcel.marshall());
						parcel.recycle();
						byte bytes[] = bytearrayoutputstream.toByteArray();
						bytearrayoutputstream.close();
						contentvalues.put("data", bytes);
					} catch (IOException ioException)
					{
						Log.w(settingsdatabase.tag, ioException.getCause());
					}
					// The nullColumnHack column only comes into play for empty values, and here
					// mode, orientation, order, name and flag are always put.
					sqlitedatabase.insert("pages", "nullable", contentvalues);
				}
				k++;
			}
			sqlitedatabase.close();
		}
		// Runs whether or not anything was saved: if the app mode differs from the loaded one, the
		// new mode's pages are loaded and pushed to both adapters.
		if (pageMode.getMode() != mode)
		{
			mode = pageMode.getMode();
			pages.loadPages(getActivity(), mode);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs after onCreateView, so listView and listAdapter already exist. AstroMode.init has to
	 * come before AstroMode.instance is read, and the pages are handed to the pager before the
	 * list adapter is attached.
	 */
	@Override
	public final void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		AstroMode.init(getActivity());
		pageMode = AstroMode.instance;
		mode = pageMode.getMode();
		// The pager adapter belongs to the host activity, which must be a MainActivity or this
		// cast fails.
		pagerAdapter = ((MainActivity)requireActivity()).pagerAdapter;
		pages.loadPages(getActivity(), mode);
		pagerAdapter.setPages(pages);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		android.content.Context context = null;
		android.view.View view = layoutinflater.inflate(R.layout.pagelist, viewgroup, false);
		listView = view.findViewById(R.id.PageListView);
		// The controller draws the floating row and also reads touches, so it is registered both
		// as the float view manager and as the touch listener. Drags start only from the
		// dragHandle view, and remove gestures reach removeListener.
		DragSortController dragfloatviewmanager = new DragSortController(listView);
		dragfloatviewmanager.setDragHandleId(R.id.dragHandle);
		dragfloatviewmanager.setRemoveEnabled(true);
		listView.setFloatViewManager(dragfloatviewmanager);
		listView.setOnTouchListener(dragfloatviewmanager);
		listView.setDragEnabled(true);
		// A cache color hint of 0 makes the list use a transparent background while scrolling.
		listView.setCacheColorHint(0);
		context = getContext();
		// The header is a selectable extra row, so item positions passed to the click listener
		// count the header as position 0.
		listView.addHeaderView(View.inflate(context, R.layout.page_list_add_item, null), null, true);
		listView.setOnItemClickListener(new ItemClickListener(1, this));
		// The adapter is created here but attached only in onActivityCreated, after the pages are
		// loaded.
		listAdapter = new PageListAdapter(getContext());
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		view.findViewById(R.id.popupButton).setOnClickListener(new MenuClickListener(1, this));
		return view;
	}

	/**
	 * Handles the popup menu: clear removes the saved pages for this mode and orientation, help
	 * opens the help dialog, and any other item is reported as unhandled.
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem menuitem)
	{
		boolean flag;
		flag = true;
		if (menuitem.getItemId() == R.id.popup_menu_clear_list)
		{
			PageFragmentList pageFragmentList = pages;
			FragmentActivity context = getActivity();
			int j = mode;
			SettingsDatabase settingsdatabase = new SettingsDatabase(context);
			String str;
			if (OrientationUtils.isPortrait(context))
			{
				str = "port";
			} 
			else
			{
				str = "land";
			}
			SQLiteDatabase database = settingsdatabase.new DatabaseHelper().getWritableDatabase();
			// Defaults are rebuilt only when rows were actually deleted. Otherwise the current
			// list stays, but dirty is set either way, so the next savePages writes the list back.
			if (database
					.delete("pages", 
							"mode = ? AND orientation = ?",
							new String[] {AstroMode.modeNameOf(j), str}) != 0)
			{
				pageFragmentList.addDefaultPages(context, j);
			}
			database.close();
			dirty = flag;
			listAdapter.notifyDataSetChanged();
			return flag;
		} 
		if (menuitem.getItemId() == R.id.popup_menu_help)
		{
		    HelpDialogFragment.newInstance(4).show(getChildFragmentManager(), "page_list");
		} 
		else
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * Adapter for the drag-sort list; it reads the fragment's pages list directly rather than
	 * keeping its own copy.
	 */
	public final class PageListAdapter extends BaseAdapter
	{
		public final LayoutInflater inflater;
		
		@Override
		public final int getCount()
		{
			return pages.size();
		}
		
		@Override
		public final long getItemId(int i)
		{
			return 0L;
		}
		
		@Override
		public final Object getItem(int i)
		{
			return pages.get(i);
		}
		
		@Override
		public final View getView(int i, View view, ViewGroup viewgroup)
		{
			PageItemViewHolder pageitemviewholder;
			// A recycled row keeps its TextView in the view tag, so only newly inflated rows call
			// findViewById.
			if (view == null)
			{
				view = inflater.inflate(R.layout.page_list_item, viewgroup, false);
				pageitemviewholder = new PageItemViewHolder();
				pageitemviewholder.nameView = view.findViewById(R.id.pageName);
				view.setTag(pageitemviewholder);
			} 
			else
			{
				pageitemviewholder = (PageItemViewHolder) view.getTag();
			}
			// Each page needs arguments holding a title string, the same key the pager reads for
			// its page titles.
			pageitemviewholder.nameView.setText(pages.get(i).getArguments().getString("title"));
			return view;
		}
		
		public PageListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Every refresh of this list also replaces the pager's pages, so edits show in the pager
		 * at once; this relies on pagerAdapter, which is set in onActivityCreated.
		 */
		@Override
		public final void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			pagerAdapter.setPages(pages);
		}
		
		public final class PageItemViewHolder
		{
			public TextView nameView;
		}
	}
	
	/**
	 * Moves a page by removing that fragment instance and reinserting it at the target index: for
	 * example, [A,B,C] with drop(0,2) becomes [B,C] and then [B,C,A]. The refresh between the two
	 * steps briefly pushes the shortened list to the pager.
	 */
	public final DragSortListView.DropListener dropListener = 
			new DragSortListView.DropListener()
			{
				@Override
				public final void drop(int from, int to)
				{
					Fragment page = pages.get(from);
					PageListFragment.PageListAdapter pagelistadapter = listAdapter;
					pages.remove(page);
					pagelistadapter.notifyDataSetChanged();
					pagelistadapter = listAdapter;
					pages.add(to, page);
					pagelistadapter.notifyDataSetChanged();
					dirty = true;
				}
			};
	
	/**
	 * Removes the fragment instance at the swiped position, refreshes both adapters and marks the
	 * list dirty.
	 */
	public final DragSortListView.RemoveListener removeListener = 
			new DragSortListView.RemoveListener()
			{
				@Override
				public final void remove(int from)
				{
					Fragment page = pages.get(from);
					PageListFragment.PageListAdapter pagelistadapter = listAdapter;
					pages.remove(page);
					pagelistadapter.notifyDataSetChanged();
					dirty = true;
				}
			};
			
	static 
	{
		MODE_DEFAULT = 0;
	}
}
