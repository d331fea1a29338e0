/*
 * Shows the houses of the primary or secondary chart in a list, with a banner ad for locked users,
 * and opens a house's detail in a side pane in landscape or in a separate activity otherwise. The
 * adapter takes its houses, planets and signs from the compute builder once, when it is built, and
 * re-sorts the house list in place on each notifyDataSetChanged. While the fragment is started it
 * binds to the compute service and registers its messenger with message 1. The handler refreshes
 * the list when message 8 or 9 matches this fragment's chart, and onStop sends message 2 and
 * unbinds. The chosen row and the sort mode are saved in the instance state and restored in
 * onCreateView.
 */
package com.pelnedor.astrotab.gui.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.chart.HouseListItemClickListener;
import app.chart.ShareMenuFragment;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.detail.HouseDetailFragment;
import ordering.NumberComparator;
import sorting.PowerComparator;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class HouseListFragment extends ShareMenuFragment {

    private static final String TAG = "HouseListFragment";
    /**
     * Row used for choice when the saved state has no "choice" entry.
     */
    private static int DEFAULT_INDEX = 0;

    public ListView houseListView;
    public FrameLayout adContainer;

    /**
     * True only between a successful bindService and the unbind in onStop; the handler drops every
     * message while it is false.
     */
    public boolean bound = false;
    /**
     * Read from the arguments in onCreate; it selects the adapter's house source, which service
     * message (9 rather than 8) refreshes the list, and the chart passed to the detail fragment or
     * activity.
     */
    public boolean isSecondary = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onStop sends the unregister
     * message only while it is non-null.
     */
    public Messenger serviceMessenger = null;
    /**
     * Passed as replyTo on both the register and unregister messages, so the service's messages 8
     * and 9 reach MessageHandler.
     */
    public final Messenger clientMessenger = new Messenger(new MessageHandler(this));
    /**
     * Index of the last house passed to showDetail; onResume shows it again in landscape.
     */
    public int choice = 0;

    public HouseAdapter adapter;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);
            try {
                // Register
                Message msg = Message.obtain(null, 1);
                // Without replyTo the service would have no messenger to send the refresh messages
                // 8 and 9 to.
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the messenger makes onStop skip the unregister send; bound is left as it is.
            serviceMessenger = null;
        }
    };

    /**
     * Static and holding only a weak reference, the handler does not keep the fragment reachable;
     * once the fragment is collected, every message is dropped.
     */
    public static final class MessageHandler extends Handler {
        public final WeakReference<HouseListFragment> fragmentRef;

        public MessageHandler(HouseListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HouseListFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // Messages that arrive after onStop has cleared bound are ignored.
            if (!fragment.bound)
                return;

            // 8: primary data changed, 9: secondary data changed
            switch (msg.what) {
                case 8:
                    // Each list reacts only to its own chart, so a secondary list ignores message
                    // 8 and a primary list ignores message 9.
                    if (!fragment.isSecondary) {
                        fragment.adapter.notifyDataSetChanged();
                    }

                    break;

                case 9:
                    if (fragment.isSecondary) {
                        fragment.adapter.notifyDataSetChanged();
                    }

                    break;

                // Any other code gets the default Handler behaviour.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Requires the arguments bundle written by newInstance; a fragment created without it
        // fails here.
        isSecondary = getArguments().getBoolean("isSecondary");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item ids 0 and 1 are the adapter's sorting values; onOptionsItemSelected and
        // onPrepareOptionsMenu compare against them directly.
        menu.add(0, 0, 0, getString(R.string.sort_by_number));
        menu.add(0, 1, 0, getString(R.string.sort_by_power));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.native_detail_view,
                container, false);

        houseListView = v.findViewById(R.id.PlanetList);
        adContainer = v.findViewById(R.id.adContainer);

        // Locked users get a banner loaded into adContainer; for everyone else the container is
        // removed from the layout with GONE.
        boolean isLocked = SubscriptionManager.isLocked(this.getActivity());

        if (isLocked) {

            AdsManager.getInstance(this.getActivity()).loadBanner(adContainer);
        } else {

            adContainer.setVisibility(View.GONE);
        }

        houseListView.setOnItemClickListener(new HouseListItemClickListener(this));

        // Built here rather than in the constructor because isSecondary is only known after
        // onCreate.
        adapter = new HouseAdapter(getActivity(), isSecondary);
        houseListView.setAdapter(adapter);

        if (savedInstanceState != null) {

            // Keys match those written in onSaveInstanceState; the sort menu only ever stores 0
            // or 1.
            choice = savedInstanceState.getInt("choice", DEFAULT_INDEX);
            adapter.sorting = savedInstanceState.getInt("sorting", 0);
        }else {

            // Without saved state the list starts sorted by house number.
            adapter.sorting = 0;
        }

        return v;
    }

    /**
     * The title is picked from a string array by the current mode, with negative modes clamped to
     * index 0 (mode -1 gives the first title); showDetail later forwards it to
     * DetailPagerActivity.
     */
    static public HouseListFragment newInstance(Context context, boolean secondary) {
        HouseListFragment fragment = new HouseListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSecondary", secondary);

        int modeIndex = AstroMode.instance.getMode();

        if (!secondary) {

            bundle.putString("title", context.getResources()
                    .getStringArray(R.array.primary_house_list_view_title)[Math.max(modeIndex, 0)]);
        }else {
            bundle.putString("title", context.getResources()
                    .getStringArray(R.array.secondary_house_list_view_title)[Math.max(modeIndex, 0)]);
        }

        bundle.putString("TAG", TAG);

        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * In landscape the row is checked and the detail pane is either replaced or refreshed in
     * place. In portrait DetailPagerActivity is started with the title, index and chart flag as
     * extras.
     */
    public final void showDetail(int index) {

        choice = index;

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            houseListView.setItemChecked(index, true);

            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_detail);

            HouseDetailFragment detail = null;
            if (fragment instanceof HouseDetailFragment) {
                detail = (HouseDetailFragment) fragment;
            }

            // A new detail fragment is needed when the pane holds none, shows another house or
            // shows the other chart; for example, a pane on primary house 3 is replaced when row 5
            // is tapped. A missing "index" argument counts as 0.
            if (detail == null || detail.getArguments().getInt("index", 0) != index || detail.secondary != isSecondary) {

                HouseDetailFragment newDetail = HouseDetailFragment.newInstance(index,1, isSecondary);
                Log.i("debug", "planet position : " + index + " secondary : " + isSecondary);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_detail, newDetail);
                // fade transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            } else {
                // The same house is already shown, so only its sections are refreshed, and only if
                // it is visible.
                if (detail.isVisible()) {
                    detail.refreshSections();
                }
            }
        } else {
            Intent i = new Intent();
            i.setClass(getActivity(), DetailPagerActivity.class);
            i.setAction("DetailPagerActivity.HOUSE");
            i.putExtra("title", getArguments().getString("title"));
            i.putExtra("index", index);
            i.putExtra("secondary", isSecondary);
            startActivity(i);
        }
    }

    /**
     * The chart lists are fetched once in the constructor; later refreshes only re-sort and rebind
     * those same lists.
     */
    public static final class HouseAdapter extends BaseAdapter {

        public final PlanetList planets;
        public final ArrayList<ZodiacSign> signs;

        /**
         * Sorted in place, so getItem positions always follow the current sort order.
         */
        public ArrayList<House> houses;
        public final LayoutInflater inflater;
        /**
         * 0 sorts by number and 1 by power; any other value leaves the current order unchanged.
         */
        public int sorting;

        public HouseAdapter(FragmentActivity context, boolean isSecondary) {

            inflater = LayoutInflater.from(context);

            ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(isSecondary);

            planets = builder.getPlanets(true);
            signs = builder.getSigns();

            if (!isSecondary) {
                this.houses = builder.getHouses();
            } else {
                // The secondary chart uses the houses of the opposite result; if getting them
                // throws, a warning is logged and the builder's own houses are used.
                try {
                    this.houses = builder.getOppositeResult().getHouses();
                } catch (Exception e) {

                    Log.w(HouseListFragment.TAG, "could not get opposite houses");
                    houses = builder.getHouses();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {

            // sort houses accordingly: 1 by power, 0 by number
            if (sorting == 1) {

                Collections.sort(houses, new PowerComparator(2));
            } else if (sorting == 0) {

                Collections.sort(houses, new NumberComparator(2));
            }

            // Sorting must happen before the base call, so the rows are redrawn from the new
            // order.
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.houses.size();
        }

        @Override
        public Object getItem(int index) {
            return this.houses.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HouseItemHolder holder;

            // A new row is inflated and its views looked up once, with the holder kept in the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.house_list_item, parent, false);
                holder = new HouseItemHolder();
                holder.numberView = convertView.findViewById(R.id.HouseNumber);
                holder.beginView = convertView.findViewById(R.id.HouseBegin);
                holder.signView = convertView.findViewById(R.id.HouseSign);
                holder.planetsView = convertView.findViewById(R.id.HousePlanets);

                convertView.setTag(holder);

            } else {
                holder = (HouseItemHolder) convertView.getTag();
            }

            // Populate the row views from the house
            if (getCount() > 0) {

                House house = (House) (this.getItem(position));

                holder.numberView.setText(house.romanNumeral);

                holder.beginView.setText(DisplayHelper.formatDegreeInSign(house.mBegin));

                // The sign is the integer part of house.fraction; for example, a fraction of 4.7
                // selects signs.get(4).
                ZodiacSign sign = signs.get((int) Math.floor(house.fraction));
                Bitmap bmp = DisplayHelper.signBitmap(convertView.getResources(), sign);
                holder.signView.setImageBitmap(bmp);

                // Tints the sign bitmap with the sign's own colour.
                holder.signView.setColorFilter(DisplayHelper.tintPaint(sign.color).getColorFilter());

                // populate planet order list in the house
                holder.planetsView.showBadges = true;
                // The house must be set as the container before populate, which then lays out the
                // planets for it.
                holder.planetsView.setContainer(house);
                holder.planetsView.populate(planets, null);
            }

            return convertView;
        }

        public static final class HouseItemHolder {
            public TextView numberView;
            public TextView beginView;
            public ImageView signView;
            public OrderedPlanetView planetsView;
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onResume() {
        super.onResume();

        // Re-sorts and redraws, so the list reflects the current sort mode and any data that
        // changed while the fragment was stopped.
        adapter.notifyDataSetChanged();

        // Set the list choice mode to allow only one selection at a time
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Single choice is what lets showDetail's setItemChecked highlight exactly one row.
            houseListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            if (isMenuVisible()) {
                // Shows the previously chosen house again in the side pane.
                showDetail(choice);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreateView under the same keys.
        outState.putInt("choice", choice);
        outState.putInt("sorting", adapter.sorting);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Intent i = new Intent(requireActivity(), ZodiaComputeService.class);
        // bound records whether bindService succeeded; when it is false, onStop neither unregisters
        // nor unbinds.
        this.bound = requireActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.bound) {
            if (serviceMessenger != null) {
                try {
                    // Unregister
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = clientMessenger;
                    serviceMessenger.send(msg);

                } catch (RemoteException e) {
                }
            }

            // Detach existing connection.
            requireActivity().unbindService(serviceConnection);
            // Clearing the flag makes the handler ignore late messages and keeps a second onStop
            // from unbinding again.
            this.bound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 0) {

            // Setting the mode and then notifying re-sorts the list straight away.
            adapter.sorting = 0;
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() ==  1) {

            adapter.sorting = 1;
            adapter.notifyDataSetChanged();
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem sortByItem0 = menu.findItem(0);
        MenuItem sortByItem1 = menu.findItem(1);

        // Hides the option for the active mode, so only the other sort is offered; with sorting 0,
        // only "sort by power" is visible.
        sortByItem0.setVisible(adapter.sorting != 0);
        sortByItem1.setVisible(adapter.sorting != 1);

        super.onPrepareOptionsMenu(menu);
    }
}
