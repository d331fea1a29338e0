package com.pelnedor.astrotab.gui.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.chart.DescendingScoreComparator;
import app.chart.ShareMenuFragment;
import app.chart.SignListItemClickListener;
import app.chart.ValueComparator;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.detail.PlanetDetailFragment2;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the twelve signs of one layer with the planets in each sign. It uses the same binding,
 * detail and menu flow as the planet list, with two sort orders.
 */
public class SignListFragment extends ShareMenuFragment {

    /**
     * default list index
     */
    private static final int DEFAULT_INDEX = 0;

    /**
     * ListView for signs
     */
    public ListView signList;
    public FrameLayout adContainer;

    public SignAdapter adapter;

    /**
     * Bound to ZodiaComputeService for information retrieval
     */
    public boolean isBound;

    /**
     * Handler for incoming messages from the ZodiaComputeService
     */
    public final Messenger replyMessenger = new Messenger(new IncomingHandler(this));

    /**
     * Index of list item which was selected last (see showDetail)
     */
    public int selectedIndex = DEFAULT_INDEX;

    /**
     * Messenger for outgoing messages to the ZodiaComputeService
     */
    public Messenger serviceMessenger = null;

    /**
     * Class for interacting with the main interface of the service.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        // A failed registration is ignored without logging. The list then gets no refresh messages
        // from the service.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Messenger for sending to the service
            serviceMessenger = new Messenger(service);

            // register as client of the service
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException ignored) {
                // the service has crashed; nothing to do here
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceMessenger = null;
        }
    };

    public boolean isSecondary;

    /**
     * newInstance constructor for creating fragment with arguments
     *
     * @return a new sign fragment
     */
    public static SignListFragment newInstance(Context context, boolean secondary) {
        SignListFragment fragment = new SignListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSecondary", secondary);

        // The title depends only on the mode, not on the layer. A negative mode falls back to
        // index 0.
        int choice = AstroMode.instance.getMode();
        args.putString("title",
                context.getResources().getStringArray(R.array.sign_list_view_title)[Math.max(choice, 0)]);
        args.putString("TAG", "SignListFragment");

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Show details for the selected sign
     */
    public final void showDetail(int position) {
        // Stored first so that onSaveInstanceState keeps it and onResume can reopen the same row
        // in landscape.
        this.selectedIndex = position;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /*
             * For two pane layout (land orientation) the detail pane shows
             * the selected sign
             */
            signList.setItemChecked(position, true);
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_detail);
            PlanetDetailFragment2 detail = fragment instanceof PlanetDetailFragment2
                    ? (PlanetDetailFragment2) fragment
                    : null;
            // The detail is replaced only for another sign index or the other layer. Otherwise its
            // three sections are refreshed in place.
            if (detail == null || detail.getArguments().getInt("index", DEFAULT_INDEX) != // other index
                    position || detail.secondary != this.isSecondary) { // other layer
                PlanetDetailFragment2 signDetail = PlanetDetailFragment2.newInstance(position, 1,
                        this.isSecondary);
                Log.i("debug", "planet position : " + position + " secondary : " + this.isSecondary);
                FragmentManager manager = this.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fragment_detail, signDetail);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // fade transition
                transaction.commit();
            } else {
                if (detail.isVisible()) {
                    // If a section is still null, the refresh stops there and the later sections
                    // are skipped. The warning is the only other effect.
                    try {
                        detail.descriptionSection.refresh();
                        detail.interpretationSection.refresh();
                        detail.settingsSection.refresh();
                    } catch (NullPointerException e) {
                        Log.w(PlanetDetailFragment2.TAG, "unable to refresh", e);
                    }
                }
            }
        } else {
            /*
             * only one full screen layer -> place detail view on top
             */
            Intent showDetailIntent = new Intent();
            // The index is the row position in the currently sorted sign list. The action string
            // selects the sign pages.
            showDetailIntent.setClass(this.getActivity(), DetailPagerActivity.class);
            showDetailIntent.setAction("DetailPagerActivity.SIGN");
            showDetailIntent.putExtra("title", getArguments().getString("title"));
            showDetailIntent.putExtra("index", position);
            showDetailIntent.putExtra("secondary", this.isSecondary);
            this.startActivity(showDetailIntent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true); // has own options menu
        // Read here so it is set before onCreateView builds the adapter.
        isSecondary = getArguments().getBoolean("isSecondary");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 0 and 1 equal the adapter's sortMode values used in onOptionsItemSelected and
        // onPrepareOptionsMenu.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.sort_by_number));
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.sort_by_power));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @see Fragment#onCreateView
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.native_detail_view, container, false);

        // The sign list is found under the same view id as the planet list in this shared layout.
        signList = rootView.findViewById(R.id.PlanetList);
        adContainer = rootView.findViewById(R.id.adContainer);
        if (SubscriptionManager.isLocked(this.getActivity())) {
            AdsManager.getInstance(this.getActivity()).loadBanner(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        signList.setOnItemClickListener(new SignListItemClickListener(this));

        // sortMode is already 0 by field default, so the value ordering applies even before this
        // assignment.
        adapter = new SignAdapter(getActivity(), isSecondary);
        signList.setAdapter(adapter);
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("choice", 0);
            adapter.sortMode = savedInstanceState.getInt("sorting", 0);
        } else {
            adapter.sortMode = 0;
        }

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // show sign list sorted
            adapter.sortMode = 0;
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == 1) {
            // show sign list by power and ordering
            adapter.sortMode = 1;
            adapter.notifyDataSetChanged();
        }
        // Returning false lets other menu handlers still see the item.
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem sortingNormal = menu.findItem(0);
        MenuItem sortingPower = menu.findItem(1);

        // Hides the option for the current order, so the menu only offers a switch.
        sortingNormal.setVisible(adapter.sortMode != 0);
        sortingPower.setVisible(adapter.sortMode != 1);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * OnResume callback always when fragment instance will be drawn
     */
    @Override
    @SuppressLint("RestrictedApi")
    public final void onResume() {
        super.onResume();
        // Re-sorts on every resume. In landscape, single choice mode allows the row highlight and
        // the saved selection is reopened in the pane.
        adapter.notifyDataSetChanged();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            signList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (this.isMenuVisible()) {
                this.showDetail(selectedIndex);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keys "choice" and "sorting" are read back in onCreateView.
        outState.putInt("choice", selectedIndex);
        outState.putInt("sorting", adapter.sortMode);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Intent intent = new Intent(this.requireActivity(), ZodiaComputeService.class);
        // When bindService fails, isBound stays false and IncomingHandler ignores every message.
        isBound = this.requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregisters before unbinding, then clears isBound so that queued refreshes are dropped.
        if (isBound) {
            // If we registered with the service, then now is the time to unregister.
            // Then we are no longer interested in receiving updates.
            // Afterwards, we unbind.
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException ignored) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            this.requireActivity().unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * This adapter displays a view holding data of the signs
     */
    public static final class SignAdapter extends BaseAdapter {

        /**
         * Use the layout inflater for the current fragment from which this adapter gets created
         */
        public final LayoutInflater inflater;

        /**
         * Primary layer planets
         */
        public final PlanetList primaryPlanets;

        /**
         * Secondary layer planets
         */
        public PlanetList secondaryPlanets;

        public final ArrayList<ZodiacSign> signs;
        /**
         * The current sorting mode
         */
        public int sortMode;

        /**
         * Signs come from this layer's builder. Primary planets always come from the primary
         * builder. Secondary planets are loaded only for the secondary layer; otherwise they stay
         * null and getView hides the second planet row.
         */
        public SignAdapter(FragmentActivity context, boolean secondary) {
            inflater = LayoutInflater.from(context);

            signs = ZodiaCompute.ComputeBuilder.getBuilder(secondary).getSigns();

            primaryPlanets = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true);
            if (secondary)
                secondaryPlanets = ZodiaCompute.ComputeBuilder.getBuilder(true).getPlanets(true);
        }

        /**
         * @return count of signs
         */
        @Override
        public final int getCount() {
            // Always 12 rows. Once signs is non-empty, getView needs all 12 entries, and getItem
            // on an empty list fails.
            return 12;
        }

        /**
         * @see android.widget.Adapter#getItem
         */
        @Override
        public final Object getItem(int position) {
            // return the sign data you're displaying
            return signs.get(position);
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public final long getItemId(int position) {
            // Every row has id 0.
            return 0;
        }

        /**
         * Create a new view for each list item referenced by the adapter
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            SignViewHolder holder;
            /*
             * New view must be created
             */
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sign_list_item, parent, false);

                // cache views for fast access
                holder = new SignViewHolder();
                holder.houseSign = convertView.findViewById(R.id.HouseSign);
                holder.primaryPlanetView = convertView.findViewById(R.id.PrimaryPlanets);
                holder.secondaryPlanetView = convertView.findViewById(R.id.SecondaryPlanets);

                convertView.setTag(holder);
            } else {
                holder = (SignViewHolder) convertView.getTag();
            }

            // Before the signs are loaded, rows are inflated but left blank.
            if (!signs.isEmpty()) { // synchronized data
                ZodiacSign sign = signs.get(position);
                holder.houseSign.setImageBitmap(DisplayHelper.signBitmap(convertView.getResources(), sign));
                holder.houseSign.setColorFilter(DisplayHelper.tintPaint(sign.color).getColorFilter());

                // display the planets of this sign
                holder.primaryPlanetView.showBadges = true;
                holder.primaryPlanetView.setContainer(sign);
                holder.primaryPlanetView.populate(primaryPlanets, null);

                // In the secondary layer each sign shows both the primary and the secondary
                // planets.
                if (secondaryPlanets != null) {
                    holder.secondaryPlanetView.setVisibility(View.VISIBLE);
                    holder.secondaryPlanetView.showBadges = true;
                    holder.secondaryPlanetView.setContainer(sign);
                    holder.secondaryPlanetView.populate(secondaryPlanets, null);
                } else {
                    holder.secondaryPlanetView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * When the adapter's data source has changed, notifyDataSetChanged()
         * is called to notify the dependent view (sign list) and in response,
         * the adapter then re-sorts the sign list.
         */
        @Override
        public final void notifyDataSetChanged() {
            // Sorting reorders the signs list in place, so row positions and the index passed to
            // showDetail follow the chosen order. Collections.sort is stable, so equal signs keep
            // their relative order. Modes other than 0 and 1 keep the current order.
            if (sortMode == 1) {
                Collections.sort(signs, new DescendingScoreComparator());
            } else {
                if (sortMode == 0) {
                    Collections.sort(signs, new ValueComparator());
                }
            }
            super.notifyDataSetChanged();
        }

        /**
         * Cached views of one sign list item:
         * - The sign symbol
         * - The planets of the primary layer
         * - The planets of the secondary layer
         */
        public static final class SignViewHolder {
            public ImageView houseSign;
            public OrderedPlanetView primaryPlanetView;
            public OrderedPlanetView secondaryPlanetView;
        }
    }

    /**
     * IncomingHandler
     *
     * @see Handler
     */
    public static final class IncomingHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a destroyed fragment alive.
         */
        public final WeakReference<SignListFragment> fragmentRef;

        public IncomingHandler(SignListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            SignListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // Messages after onStop are ignored. Each list reacts only to the refresh of its own
            // layer.
            if (fragment.isBound) {
                switch (msg.what) {
                    case 8: // primary result refreshed
                        if (!fragment.isSecondary)
                            fragment.adapter.notifyDataSetChanged();
                        break;
                    case 9: // secondary result refreshed
                        if (fragment.isSecondary)
                            fragment.adapter.notifyDataSetChanged();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
}
