/*
 * Hosts the app's main chart screen: it sets up the toolbar, navigation drawer, sliding side menus
 * and a mode spinner in the drawer header, and wires shared singletons such as the mode
 * controller, account sync and permission helper back to this activity. onCreate restores the
 * signed-in account, starts either a billing check or an account sync, requests review info, and
 * finally selects the starting mode. Choosing a mode rebuilds the drawer menu and passes the mode
 * to the controller. onDestroy detaches the activity from those singletons, and onResume refreshes
 * the purchase item.
 */
package com.pelnedor.astrotab.gui;

import app.location.HouseSelectListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.LocationUpdaterService;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.aspect.AspectGridActivity;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;
import com.pelnedor.astrotab.gui.preferences.ModeSettingsActivity;
import com.pelnedor.astrotab.gui.search.SearchListActivity;

import app.chart.MainSlidingActivity;
import app.chart.ShareDialogFragment;
import app.billing.AccountSyncManager;
import app.billing.AdsManager;
import app.billing.AnalyticsLogger;
import app.billing.AstroMode;
import app.billing.BillingCheck;
import app.billing.LocationPermissionHelper;
import app.billing.SubscriptionManager;
import app.filter.AppPreferences;
import ui.HelpDialogFragment;

import java.util.Objects;

import x8.m_2;
import x8.n_2;

import app.listeners.DialogDismissListener;
import app.listener.DrawerOpenedListener;
import app.listener.FabClickListener;
import app.interpretation.CancelDismissListener;
import app.listener.QuitConfirmListener;

import handlers.AccountCallback;
import app.callback.ReviewCompleteListener;

public class MainActivity extends MainSlidingActivity implements AstroMode.ModeListener, NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Position 0 of the mode spinner, for which the listener inflates the sky map drawer menu.
	 */
	public static final int MODE_SKYMAP = 0;

	/**
	 * Holds -1 until the spinner listener first stores a position, so the first selection always
	 * rebuilds the drawer menu.
	 */
	public int mode = -1;

	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public Spinner modeSpinner;

	public Intent serviceIntent;

	public AnalyticsLogger analytics;
	public AstroMode modeController;
	public AppPreferences appPreferences;

	@Override
	public final void onActivityResult(int i, int i2, Intent intent) {
		super.onActivityResult(i, i2, intent);
		AccountSyncManager accountSyncManager = AccountSyncManager.getInstance(this);
		if (i == 21) {
			try {
				SignInCredential credential = accountSyncManager.syncClient.getSignInCredentialFromIntent(intent);
				accountSyncManager.idToken = credential.getGoogleIdToken();
				Uri pictureUri = credential.getProfilePictureUri();
				// An account without a picture stores an empty URL, which shows no picture.
				accountSyncManager.accountPictureUrl = pictureUri != null ? pictureUri.toString() : "";
				AccountSyncManager.accountName = credential.getId();
				// The account is persisted only when an ID token came back; otherwise the null
				// token is logged with code 1 and nothing is stored.
				if (accountSyncManager.idToken != null) {
					accountSyncManager.persistAccount();
					accountSyncManager.analytics.logSignUp("successfully get idToken", 0);
				} else {
					accountSyncManager.analytics.logSignUp("got null idToken", 1);
				}
			} catch (ApiException e) {
				// The status message and code go to analytics first, and the status code then only
				// chooses which debug line to log.
				Status status = e.getStatus();
				accountSyncManager.analytics.logSignUp(status.getStatusMessage(), status.getStatusCode());
				int statusCode = e.getStatusCode();
				if (statusCode == 7) {
					Log.d("c", "One-tap encountered a network error.");
				} else if (statusCode == 16) {
					Log.d("c", "One-tap dialog was closed.");
				} else {
					Log.d("c", "Couldn't get credential from result." + e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	public final void onBackPressed() {
		if (leftMenu.isMenuShowing() || rightMenu.isMenuShowing()) {
			// close whichever sliding menu is showing
			if (leftMenu.isMenuShowing()) {
				SlidingMenu menu = leftMenu;
				if (menu.isMenuShowing()) {
					menu.showContent();
				} else {
					menu.showMenu();
				}
			}
			if (rightMenu.isMenuShowing()) {
				SlidingMenu menu = rightMenu;
				if (menu.isMenuShowing()) {
					menu.showContent();
				} else {
					menu.showMenu();
				}
			}
		} else if (drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawer(navigationView);
		} else {
			CharSequence quitText = getResources().getText(R.string.QuitText);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(quitText);
			builder.setPositiveButton(android.R.string.ok, new QuitConfirmListener(this));
			builder.setNegativeButton(android.R.string.no, new CancelDismissListener());
			builder.show();
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Screens smaller than the large size class are locked to portrait, so a normal-size phone
		// gets portrait while large and xlarge screens may rotate.
		int i = getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (!(i >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.serviceIntent = new Intent(this, ZodiaComputeService.class);
		AdsManager.getInstance(this);
		this.analytics = AnalyticsLogger.getInstance(getApplicationContext());
		// Reports the number of saved charts as the item count.
		this.analytics.logSelectItem(preferences.database.size(), "chart", "natal");
		ZodiaCompute.ComputeBuilder.getBuilder(false).init(this);
		ZodiaCompute.ComputeBuilder.getBuilder(true).init(this);
		AstroMode.init(getApplicationContext());
		this.modeController = AstroMode.instance;
		this.modeController.listener = this;
		LocationPermissionHelper.instance.activity = this;
		this.appPreferences = AppPreferences.getInstance(getApplicationContext());
		boolean welcomeScreenShown = AppPreferences.prefs.getBoolean("welcomeScreenShownPref", false);
		String versionCode = AppPreferences.packageInfo.versionName;
		String shownVersion = AppPreferences.prefs.getString("welcomeScreenShownVers", "");
		// On a first launch the stored version is the empty default, so the comparison is nonzero
		// and the dialog shows; both preferences are written before it so it shows once per
		// version name.
		boolean notFirstLaunch = versionCode.compareTo(shownVersion) == 0;
		if (!welcomeScreenShown || !notFirstLaunch) {
			AppPreferences.setBooleanSetting("welcomeScreenShownPref", true);
			AppPreferences.setStringSetting("welcomeScreenShownVers", versionCode);
			// show Welcome/Upgrade screen
			try {
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				this.analytics.logSelectItem(0, "version", versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String welcomeTitle = getResources().getString(R.string.WelcomeTitle);
			String welcomeText = getResources().getString(R.string.WelcomeText);
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(welcomeTitle).setMessage(Html.fromHtml(welcomeText))
					.setPositiveButton(android.R.string.ok, new DialogDismissListener(0)).create().show();
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FloatingActionButton fab = findViewById(R.id.fab);
		if (fab != null) {
			fab.setVisibility(View.GONE);
			fab.setOnClickListener(new FabClickListener());
		}
		// The toggle is registered as a drawer listener so the toolbar icon follows drawer opens
		// and closes.
		drawerLayout = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		DrawerLayout drawerLayout = this.drawerLayout;
		drawerLayout.addDrawerListener(toggle);
		// sync the drawer toggle indicator with the current drawer state
		toggle.syncState();
		this.navigationView = findViewById(R.id.nav_view);
		this.navigationView.setNavigationItemSelectedListener(this);
		AccountSyncManager accountSyncManager = AccountSyncManager.getInstance(this);
		NavigationView navigationView = this.navigationView;
		// Account sync keeps this view so it can update the drawer header with the account name
		// and picture.
		accountSyncManager.navigationView = navigationView;
		View headerView = navigationView.getHeaderView(0);
		this.modeSpinner = headerView.findViewById(R.id.ModeSelector);
		this.modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				// Reselecting the current mode skips rebuilding the menu but still reports the
				// mode to the controller.
				if (mode != pos) {
					navigationView.getMenu().clear();
					switch (pos) {
						case 2:
							navigationView.inflateMenu(R.menu.nav_drawer_transit);
							// Transit mode needs at least one entry selected in the first list;
							// with none, the name list opens and the spinner falls back to
							// position 0, and the return leaves the mode field unchanged.
							if (preferences.database.countSelected(false) == 0) {
								toggleNameList();
								modeSpinner.setSelection(0);
								return;
							}
							break;
						case 3:
							navigationView.inflateMenu(R.menu.nav_drawer_synastry);
							// Synastry needs a selection in both lists, for example one in each;
							// if either count is zero the name list opens and the spinner falls
							// back to position 1.
							if (preferences.database.countSelected(false) == 0 || preferences.database.countSelected(true) == 0) {
								toggleNameList();
								modeSpinner.setSelection(1);
								return;
							}
							break;
						case 1:
							navigationView.inflateMenu(R.menu.nav_drawer_natal);
							break;
						case 0:
							navigationView.inflateMenu(R.menu.nav_drawer_skymap);
							break;
					}
				}
				mode = pos;
				modeController.setMode(pos);
			}

			@Override
			public final void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// listen for the left slide menu being opened
		leftMenu.setOnOpenedListener(new DrawerOpenedListener(this));

		// Restores the stored account name and picture URL, empty when none were saved, before
		// refreshing the drawer header from them.
		AccountSyncManager accountSync = AccountSyncManager.getInstance(this);
		AppPreferences.getInstance(accountSync.activityRef.get());
		AccountSyncManager.accountName = AppPreferences.prefs.getString("google_account", "");
		AppPreferences.getInstance(accountSync.activityRef.get());
		accountSync.accountPictureUrl = AppPreferences.prefs.getString("google_picture", "");
		accountSync.updateNavigationHeader();

		// A remembered account that was already synchronized only gets a billing check; an
		// unsynchronized one starts a sync whose callback is bound to this activity.
		if (!AccountSyncManager.accountName.isEmpty()) {
			AppPreferences.getInstance(this);
			if (AppPreferences.prefs.getBoolean("user_synchronized", false)) {
				new BillingCheck(this);
			} else {
				AccountSyncManager.getInstance(this).startSync(new AccountCallback(this));
			}
		}

		o8.e_2 reviewComponent;
		// The shared review component is built at most once, under a lock on its holder class, so
		// concurrent callers reuse the same object; the activity serves as the context if the
		// application context is null.
		synchronized (o8.d_2.class) {
			if (o8.d_2.q_3 == null) {
				Context applicationContext = getApplicationContext();
				if (applicationContext == null) {
					applicationContext = this;
				}
				o8.d_2.q_3 = new o8.e_2(new o8.i_2(applicationContext));
			}
			reviewComponent = o8.d_2.q_3;
		}
		n_2 reviewTask = ((o8.b_2) reviewComponent.a.zza_4()).a();
		// The listener receives the result of the review task on the given executor; it is
		// registered before the task is started.
		ReviewCompleteListener onReviewInfoObtainedListener = new ReviewCompleteListener(this);
		m_2 executor = x8.d_2.a;
		reviewTask.b.b(new x8.h_2(executor, onReviewInfoObtainedListener));
		reviewTask.b();

		// A fresh start takes the mode from the controller. A recreation takes the value written
		// in onSaveInstanceState. The field is left to the spinner's listener, so that it builds
		// the drawer menu of that mode.
		int startMode;
		if (bundle == null) {
			startMode = this.modeController.getMode();
		} else {
			startMode = bundle.getInt("mode");
		}
		this.modeSpinner.setSelection(startMode, false);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Clearing these singleton references keeps them from calling back into a destroyed
		// activity.
		this.modeController.listener = null;
		LocationPermissionHelper.instance.activity = null;
		AccountSyncManager.getInstance(this);
		AccountSyncManager.instance.listener = null;
		// Persists the date shared by the compute service so it outlives the activity.
		AppPreferences.saveDate(ZodiaComputeService.getSharedDate());
	}

	@Override
	public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
		super.onRequestPermissionsResult(i, strArr, iArr);

		LocationPermissionHelper helper = LocationPermissionHelper.instance;
		// For example, results of granted and denied give false, and two granted results give
		// true.
		boolean flag = iArr.length > 0;
		// The flag stays true only if no result is a denial. An empty result array (an interrupted
		// request) leaves it false.
		for (int i1 : iArr) {
			flag &= (i1 == PackageManager.PERMISSION_GRANTED);
		}
		LocationPermissionHelper.PermissionCallback callback = helper.callback;
		if (callback != null) {
			// The request code is passed on with the combined result; the stored callback is
			// expected to be a HouseSelectListener whose task is a location task.
			LocationUpdaterService.LocationTask task = (LocationUpdaterService.LocationTask) ((HouseSelectListener) callback).task;
			task.onPermissionResult(i, flag);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		updatePurchaseMenuItem();
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Writes the mode field, which onCreate reads back when the activity is recreated.
		bundle.putInt("mode", this.mode);
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		// The drawer items open the side menus and the screens reached from nowhere else; the
		// drawer closes after each choice.
		int id = item.getItemId();
		if (id == R.id.nav_names) {
			toggleNameList();
		} else if (id == R.id.nav_pages) {
			rightMenu.showMenu();
		} else if (id == R.id.nav_search) {
			// the same access check as the search key in TimeStepKeyActivity
			if (!SubscriptionManager.hasAccess(this, 2)) {
				new SubscriptionManager(this, 5);
			} else {
				startActivity(new Intent(this, SearchListActivity.class));
			}
		} else if (id == R.id.nav_aspect_grid) {
			startActivity(new Intent(this, AspectGridActivity.class));
		} else if (id == R.id.nav_mode_settings) {
			startActivity(new Intent(this, ModeSettingsActivity.class));
		} else if (id == R.id.nav_settings) {
			startActivity(new Intent(this, GlobalSettingsActivity.class));
		} else if (id == R.id.nav_share) {
			new ShareDialogFragment().show(getSupportFragmentManager(), "share");
		} else if (id == R.id.nav_help) {
			HelpDialogFragment.newInstance(2).show(getSupportFragmentManager(), "main_help");
		} else if (id == R.id.nav_purchase) {
			new SubscriptionManager(this, 0);
		}
		drawerLayout.closeDrawer(navigationView);
		// Returning true marks the item as handled.
		return true;
	}

	/**
	 * Called from onResume, so the title and visibility follow any change to the stored days-left
	 * and purchase flags.
	 */
	public final void updatePurchaseMenuItem() {
		MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_purchase);
		// A stored value of -1, also the default when unset, leaves the title as inflated; a
		// positive count such as 3 gives the plural days-left text, and 0 or another negative
		// value gives the purchase title.
		int daysLeft = AppPreferences.prefs.getInt("dayleft", -1);
		if (daysLeft > 0) {
			menuItem.setTitle(getResources().getQuantityString(R.plurals.menu_dayleft, daysLeft, daysLeft));
		} else if (daysLeft != -1) {
			menuItem.setTitle(getString(R.string.menu_purchase));
		}
		// The item is hidden once either the purchase flag or the free-use flag is set.
		menuItem.setVisible(!(AppPreferences.prefs.getBoolean("purchase_status", false)
				|| AppPreferences.prefs.getBoolean("freeuse_status", false)));
	}
}
