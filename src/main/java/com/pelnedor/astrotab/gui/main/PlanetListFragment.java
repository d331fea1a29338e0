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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.oblanex.AngleUtil;
import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.chart.PlanetOrCompositeItemClickListener;
import app.chart.ShareMenuFragment;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.detail.PlanetDetailFragment;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists the planets of one layer. While started it stays bound to ZodiaComputeService and re-sorts
 * and redraws when the service reports a refreshed result for its own layer. In landscape the
 * selection is shown in the detail pane; otherwise DetailPagerActivity is opened.
 */
public class PlanetListFragment extends ShareMenuFragment {

    public static final String TAG = "PlanetListFragment";

    /**
     * default list index
     */
    private static final int DEFAULT_INDEX = 0;

    public ListView planetList;

    public FrameLayout adContainer;

    /**
     * Whether this list shows the secondary layer
     */
    public boolean isSecondary;

    public PlanetAdapter adapter;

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
        // The registration carries replyMessenger so the service can answer with the refresh
        // messages handled by IncomingHandler. If the send fails, the fragment stays bound but
        // gets no refreshes; only a warning is logged.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Messenger for sending to the service
            serviceMessenger = new Messenger(service);

            // register as client of the service
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.w(TAG, "cannot register to ZodiaComputeService", e);
            }
        }

        // With the messenger cleared, onStop no longer tries to send the unregister message.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceMessenger = null;
        }
    };

    /**
     *
     * @param context Context according to this fragment
     * @param isSecondary using primary or secondary layer
     * @return a new planet list fragment
     */
    public static PlanetListFragment newInstance(Context context, boolean isSecondary) {
        PlanetListFragment fragment = new PlanetListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSecondary", isSecondary);

        // The current mode indexes both title arrays. A negative mode falls back to the first
        // title, e.g. -1 gives index 0.
        int choice = AstroMode.instance.getMode();
        if (!isSecondary) {
            args.putString("title",
                    context.getResources().getStringArray(R.array.primary_list_view_title)[Math.max(choice, 0)]);
        } else {
            args.putString("title",
                    context.getResources().getStringArray(R.array.secondary_list_view_title)[Math.max(choice, 0)]);
        }
        args.putString("TAG", TAG);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Show details for the selected planet
     */
    public final void showDetail(int position) {
        // Stored first so that onSaveInstanceState keeps it and onResume can reopen the same row
        // in the detail pane.
        selectedIndex = position;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /*
             * For two pane layout (land orientation) the detail pane shows
             * the selected planet
             */
            planetList.setItemChecked(position, true);
            // A different fragment type in the pane counts as no planet detail.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_detail);
            PlanetDetailFragment detail = fragment instanceof PlanetDetailFragment
                    ? (PlanetDetailFragment) fragment
                    : null;
            // The detail is replaced only when it shows another planet index or the other layer.
            // For the same planet and layer it is refreshed in place instead of being recreated.
            if (detail == null || detail.getArguments().getInt("index", DEFAULT_INDEX) != position // other index
                    || detail.secondary != this.isSecondary) { // other layer
                PlanetDetailFragment planetDetail = PlanetDetailFragment.newInstance(position, 1,
                        this.isSecondary);
                Log.i("debug", "planet position : " + position + " secondary : " + this.isSecondary);
                FragmentManager manager = this.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fragment_detail, planetDetail);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // fade transition
                transaction.commit();
            } else {
                if (detail.isVisible())
                    detail.refreshSections();
            }
        } else {
            /*
             * only one full screen layer -> place detail view on top
             */
            Intent showDetailIntent = new Intent();
            // The title, planet index and layer flag travel as extras. The action string selects
            // the planet pages.
            showDetailIntent.setClass(this.getActivity(), DetailPagerActivity.class);
            showDetailIntent.setAction("DetailPagerActivity.PLANET");
            showDetailIntent.putExtra("title", getArguments().getString("title"));
            showDetailIntent.putExtra("index", position);
            showDetailIntent.putExtra("secondary", this.isSecondary);
            this.startActivity(showDetailIntent);
        }
    }

    /**
     * OnCreate callback always when fragment instance will be created
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true); // has own options menu
        // Read here so it is set before onCreateView builds the adapter for this layer.
        isSecondary = getArguments().getBoolean("isSecondary");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 0, 1 and 2 equal the adapter's sortMode values. onOptionsItemSelected and
        // onPrepareOptionsMenu rely on that match.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.sort_by_number));
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.sort_by_power));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.sort_by_longitude));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @see Fragment#onCreateView
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.native_detail_view, container, false);

        planetList = rootView.findViewById(R.id.PlanetList);
        adContainer = rootView.findViewById(R.id.adContainer);
        // The banner is loaded only while locked. Otherwise the container is removed from the
        // layout.
        if (SubscriptionManager.isLocked(this.getActivity())) {
            AdsManager.getInstance(this.getActivity()).loadBanner(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        planetList.setOnItemClickListener(new PlanetOrCompositeItemClickListener(0, this));

        // The adapter starts with sortMode -1, which does no reordering. A restored or default
        // mode is set here before onResume triggers the first sort.
        adapter = new PlanetAdapter(getActivity(), isSecondary);
        planetList.setAdapter(adapter);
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
        // Each choice stores the mode first, because notifyDataSetChanged sorts by the stored mode
        // before the list redraws.
        if (item.getItemId() == 0) {
            // show planet list sorted by number
            adapter.sortMode = 0;
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == 1) {
            // show planet list sorted by power
            adapter.sortMode = 1;
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == 2) {
            // show planet list sorted by longitude
            adapter.sortMode = 2;
            adapter.notifyDataSetChanged();
        }
        // Returning false lets other menu handlers still see the item.
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The option for the current order is hidden, so the menu only offers a switch. For
        // example, sortMode 1 hides the power entry.
        MenuItem sortingNormal = menu.findItem(0);
        MenuItem sortingPower = menu.findItem(1);
        MenuItem sortingLongitude = menu.findItem(2);

        sortingNormal.setVisible(adapter.sortMode != 0);
        sortingPower.setVisible(adapter.sortMode != 1);
        sortingLongitude.setVisible(adapter.sortMode != 2);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * OnResume callback always when fragment instance will be drawn
     */
    @Override
    @SuppressLint("RestrictedApi")
    public final void onResume() {
        super.onResume();
        // notifyDataSetChanged also re-sorts, so every resume reapplies the current order to the
        // latest data.
        adapter.notifyDataSetChanged();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Single choice mode lets setItemChecked in showDetail highlight the row. The saved
            // selection is then shown again in the detail pane.
            planetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (isMenuVisible())
                showDetail(selectedIndex);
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
        // isBound holds the result of bindService. When it is false, IncomingHandler ignores every
        // message.
        isBound = this.requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The unregister message, with the same replyMessenger, goes out before unbinding while
        // the messenger can still reach the service. Clearing isBound afterwards makes
        // IncomingHandler drop messages that are already queued.
        if (isBound) {
            // If we registered with the service, then now is the time to unregister.
            // Then we are no longer interested in receiving updates.
            // Afterwards, we unbind.
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    Log.w(TAG, "cannot unregister to ZodiaComputeService", e);
                }
            }
            this.requireActivity().unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * This adapter displays a view holding data of the planets
     */
    public static final class PlanetAdapter extends BaseAdapter {

        /**
         * Use the layout inflater for the current fragment from which this adapter gets created
         */
        public final LayoutInflater inflater;

        /**
         * If these planets belong to the secondary layer or not
         */
        public final boolean secondary;

        /**
         * Planets of this layer
         */
        public final PlanetList planets;

        /**
         * Opposite planets of secondary layer
         */
        public PlanetList oppositePlanets;

        public final ArrayList<ZodiacSign> signs;

        /**
         * The current sorting mode
         */
        public int sortMode = -1;

        /**
         * ZodiaCompute builder of this layer
         */
        public final ZodiaCompute.ComputeBuilder calculator;

        /**
         * Data comes from this layer's ComputeBuilder. If the opposite result cannot be read,
         * oppositePlanets falls back to this layer's own planets, so getView never sees it null.
         */
        public PlanetAdapter(FragmentActivity context, boolean secondary) {
            this.secondary = secondary;
            this.inflater = LayoutInflater.from(context);

            calculator = ZodiaCompute.ComputeBuilder.getBuilder(secondary);

            planets = calculator.getPlanets(true);

            signs = calculator.getSigns();

            try {
                oppositePlanets = calculator.getOppositeResult().getPlanets();
            } catch (Exception e) {
                Log.w(TAG, "could not get opposite planets");
                oppositePlanets = planets;
            }
        }

        /**
         * @return count of planets
         */
        @Override
        public final int getCount() {
            // A null planet list shows as an empty list.
            if (planets == null) return 0;
            return planets.size();
        }

        /**
         * @see android.widget.Adapter#getItem
         */
        @Override
        public final Object getItem(int position) {
            // return the planet data you're displaying
            return planets.get(position);
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public final long getItemId(int position) {
            // The id is the planet number, so it follows the planet rather than the row after
            // re-sorting.
            Planet planet = planets.get(position);
            return planet.getNumber();
        }

        /**
         * Create a new view for each list item referenced by the adapter
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PlanetViewHolder holder;
            /*
             * New view must be created
             */
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.planet_list_item, parent, false);

                // cache views for fast access
                holder = new PlanetViewHolder();
                holder.planetIcon = convertView.findViewById(R.id.PlanetIcon);
                holder.planetOffset = convertView.findViewById(R.id.PlanetOffset);
                holder.planetPosition = convertView.findViewById(R.id.PlanetPosition);
                holder.planetSign = convertView.findViewById(R.id.PlanetSign);
                holder.planetHouse = convertView.findViewById(R.id.PlanetHouse);

                convertView.setTag(holder);
            } else {
                holder = (PlanetViewHolder) convertView.getTag();
            }

            // In both layers, planet fields are read while holding the primaryResult monitor.
            if (getCount() != 0) { // synchronized data
                synchronized (calculator.primaryResult) {
                    Planet planet = planets.get(position);

                    holder.planetIcon.setImageBitmap(DisplayHelper.planetBitmap(convertView.getContext(), planet));
                    holder.planetIcon.setColorFilter(planet.getPaint().getColorFilter());

                    if (secondary) {
                        // In secondary layer, the offset to the opposite planet
                        // of the primary layer is determinable
                        Planet opposite = oppositePlanets.findPlanet(planet);
                        // Whole degrees by truncation, e.g. a difference of 123.8 shows as "123°".
                        // When no matching opposite planet exists, the text is empty.
                        holder.planetOffset.setText(opposite != null
                                ? (int) AngleUtil.difference(
                                opposite.getLongitude(), planet.getLongitude(), 0) + "°"
                                : "");
                    } else { // planet offset not relevant in primary layer
                        // An adapter serves only one layer, so recycled rows never need the offset
                        // view shown again.
                        holder.planetOffset.setVisibility(View.GONE);
                    }

                    // retrograde, stationary retrograde, stationary direct or direct motion
                    String motion = (planet.getSpeed() < -0.01388888888888889) ? "R" : null;
                    motion = ((planet.getSpeed() > -0.01388888888888889) &&
                            (planet.getSpeed() <= 0.0F)) ? "sR" : motion;
                    motion = ((planet.getSpeed() >= 0.0F) && (planet.getSpeed() < 0.01388888888888889))
                            ? "sD" : motion;
                    motion = (planet.getSpeed() > 0.01388888888888889) ? "D" : motion;
                    // Later speed tests override earlier ones. The threshold 0.01388888888888889
                    // equals 1/72. Examples: -0.02 gives "R", -0.005 gives "sR", 0.005 gives "sD"
                    // and 0.02 gives "D". A speed of exactly 0 passes both middle tests and ends
                    // as "sD".
                    holder.planetPosition.setText(DisplayHelper.formatDegreeInSign(planet.getLongitude()) + " " +
                            motion);

                    // Only sign indices inside the signs list are drawn.
                    if ((planet.getSignIndex() > -1) && (planet.getSignIndex() < signs.size())) {
                        ZodiacSign sign = signs.get(planet.getSignIndex());
                        holder.planetSign.setImageBitmap(DisplayHelper.signBitmap(convertView.getResources(), sign));
                        holder.planetSign.setColorFilter(DisplayHelper.tintPaint(sign.color).getColorFilter());
                    }

                    if (secondary) {
                        // The houses array is indexed 0 to 11. Any other house index shows an
                        // empty text.
                        holder.planetHouse.setText((planet.getHouseIndex() >= 0) &&
                                (planet.getHouseIndex() <= 11) ? convertView.getResources().getStringArray(R.array.houses)[planet.getHouseIndex()] : "");
                    } else {
                        holder.planetHouse.setText((planet.getHouseIndex() >= 0) &&
                                (planet.getHouseIndex() <= 11) ? convertView.getResources().getStringArray(R.array.houses)[planet.getHouseIndex()] : "");
                    }
                }
            } else {
                holder.planetPosition.setText("---- --");
                holder.planetHouse.setText("---");
            }
            return convertView;
        }

        /**
         * When the adapter's data source has changed, notifyDataSetChanged()
         * is called to notify the dependent view (planet list) and in response,
         * the adapter then re-sorts the planet list.
         */
        @Override
        public final void notifyDataSetChanged() {
            // custom sorting: by power, by number or by longitude
            if (sortMode == 1) {
                // sortMode maps to PlanetList keys: 1 to 4 (power), 0 to 0 (number), 2 to 1
                // (longitude). Any other mode, including the initial -1, keeps the current order.
                planets.sortBy(4);
            } else {
                if (sortMode == 0) {
                    planets.sortBy(0);
                } else {
                    if (sortMode == 2) {
                        planets.sortBy(1);
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        /**
         * Cached views of one planet list item.
         */
        public static final class PlanetViewHolder {
            public TextView planetPosition;
            public TextView planetHouse;
            public ImageView planetIcon;
            public ImageView planetSign;
            public TextView planetOffset;
        }
    }

    /**
     * IncomingHandler
     *
     * @see Handler
     */
    public static final class IncomingHandler extends Handler {

        /**
         * Held weakly so that messages still queued do not keep a destroyed fragment alive. Once
         * the fragment is collected, the messages are dropped.
         */
        public final WeakReference<PlanetListFragment> fragmentRef;

        public IncomingHandler(PlanetListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            PlanetListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // Messages that arrive after onStop cleared isBound are ignored. Each list reacts only
            // to the refresh of its own layer.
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
