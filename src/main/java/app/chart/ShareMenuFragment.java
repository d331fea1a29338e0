/*
 * Base class for chart pages that offer a share action in the options menu. It turns on the
 * options menu at creation and shows the share item only when
 * SubscriptionManager.hasAccess(context, 1) is true. Each time the menu is prepared, it gives the
 * SmartShareActionProvider a new plain-text send intent, with the chart title as subject, plus
 * callbacks bound to this fragment.
 */
package app.chart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.billing.ActionCallbacks;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import com.pelnedor.astrotab.R;
import fr.emsoft.smartshare.SmartShareActionProvider;
import fr.emsoft.smartshare.a_2;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

public abstract class ShareMenuFragment extends Fragment
{
	public static final int NO_VALUE;
	
	static 
	{
		NO_VALUE = 0;
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
		// invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.main_menu, menu);
		menu.findItem(R.id.menu_share).setVisible(SubscriptionManager.hasAccess(getContext(), 1));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuitem = menu.findItem(R.id.menu_share);
		// A hidden share item is skipped, so the provider is set up only when access was granted
		// in onCreateOptionsMenu.
		if (menuitem.isVisible())
		{
			ActionProvider actionProvider;
			// Only a SupportMenuItem exposes the support action provider; any other item leaves
			// actionProvider null.
			if (menuitem instanceof SupportMenuItem)
			{
				actionProvider = ((SupportMenuItem) menuitem).getSupportActionProvider();
			}
			else
			{
				Log.w("MenuItemCompat", "getActionProvider: item does not implement SupportMenuItem; returning null");
				actionProvider = null;
			}
			SmartShareActionProvider smartshareactionprovider = (SmartShareActionProvider) actionProvider;
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.SUBJECT", DisplayHelper.chartTitle(getContext()));
			intent.putExtra("android.intent.extra.STREAM", "");
			String s = intent.getAction();
			// The action was just set to SEND, so the new-document and multiple-task flags are
			// always added here.
			if (("android.intent.action.SEND".equals(s)) 
					|| ("android.intent.action.SEND_MULTIPLE".equals(s)))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}
			a_2 historyModel = a_2.d(smartshareactionprovider.c, smartshareactionprovider.e);
			synchronized (historyModel.c)
			{
				// The update is skipped only when this exact Intent object is already held, and
				// since a new Intent is built on every prepare, it runs each time.
				if (historyModel.g != intent)
				{
					historyModel.g = intent;
					historyModel.l = true;
					historyModel.c();
				}
			}
			// ActionCallbacks is rebuilt on each prepare, so the provider refers to the fragment
			// that prepared the menu most recently.
			smartshareactionprovider.f = new ActionCallbacks(this);
			// The chooser listener is created once per provider and reused on later prepares.
			if (smartshareactionprovider.g_3 == null)
			{
				smartshareactionprovider.g_3 = smartshareactionprovider.new b_2();
			}
			a_2 listenerModel = a_2.d(smartshareactionprovider.c, smartshareactionprovider.e);
			SmartShareActionProvider.b_2 chooserListener = smartshareactionprovider.g_3;
			synchronized (listenerModel.c)
			{
				listenerModel.m = chooserListener;
			}
		}
	}
}
