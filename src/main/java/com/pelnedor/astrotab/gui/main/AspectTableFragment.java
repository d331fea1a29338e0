/*
 * Shows the aspect or transit table in a grid, chosen by the isSecondary argument, and opens
 * details for a selected cell. newInstance stores the title and that flag in the arguments,
 * onCreate reads the flag, and onCreateView picks the matching grid adapter. While started, the
 * fragment is bound to ZodiaComputeService and gives it incomingMessenger, whose handler redraws
 * the grid on refresh codes. onItemSelected records selectedPosition, then swaps a detail fragment
 * into the fragment_detail pane in landscape or starts DetailPagerActivity in portrait. onResume
 * uses the recorded position to select the same cell again after rotation.
 */
package com.pelnedor.astrotab.gui.main;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.aspect.AspectGridAdapter;
import app.aspect.TransitGridAdapter;
import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import app.chart.AspectTableItemClickListener;
import app.chart.ShareMenuFragment;
import app.detail.AspectDetailFragment;
import app.detail.PlanetDetailFragment;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;

import java.lang.ref.WeakReference;

import ui.ImageLayer;

public class AspectTableFragment extends ShareMenuFragment {

    /**
     * Fallback for the saved "choice" position and for a detail fragment's missing "index"
     * argument.
     */
    private static final int DEFAULT_INDEX = 0;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so replies run
     * there. The fragment is held only weakly, so the messenger kept by the service does not keep
     * a destroyed fragment reachable.
     */
    public static final class FragmentMessageHandler extends Handler {
        public final WeakReference<AspectTableFragment> fragmentRef;

        public FragmentMessageHandler(AspectTableFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage-collected, and the message is then dropped.
            AspectTableFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // bound turns false in onStop, so messages that arrive after unbinding are ignored
            // instead of touching a stopped view.
            if (fragment.bound) {
                // 8 and 9 are the service's refresh notifications
                if (msg.what == 8
                        || msg.what == 9) {
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    // Any other code goes to the base Handler, whose handleMessage does nothing.
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Passed as replyTo in each message sent to the service, so the service's replies reach
     * FragmentMessageHandler.
     */
    public final Messenger incomingMessenger = new Messenger(new FragmentMessageHandler(this));
    /**
     * Result of bindService in onStart. onStop unbinds only while it is true, and the handler acts
     * only while it is true.
     */
    public boolean bound;
    /**
     * Copied from the isSecondary argument in onCreate. True selects the transit adapter and false
     * the aspect adapter.
     */
    public boolean secondary;
    public GridView gridView;
    public BaseAdapter adapter;
    public FrameLayout adContainer;
    /**
     * Grid position of the last selected cell. It is saved under "choice" and selected again in
     * onResume in landscape.
     */
    public int selectedPosition = 0;
    /**
     * Set when the service connects and cleared when it disconnects. onStop checks it before
     * sending.
     */
    public Messenger serviceMessenger = null;

    public AspectTableFragment() {
        super();
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder so messages can be sent to the service. Code 1 carries
            // incomingMessenger so the service can reply to this fragment.
            serviceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = incomingMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // Service is crashed, ignore
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    public static AspectTableFragment newInstance(Context context, boolean secondary) {
        AspectTableFragment fragment = new AspectTableFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSecondary", secondary);
        AstroMode mode = AstroMode.instance;
        int mode_index = mode.getMode();
        if (!secondary) {
            String[] titleArray = context.getResources().getStringArray(R.array.aspect_table_view_title);
            // The title array is indexed by the current mode, clamped so that a negative mode such
            // as -1 picks entry 0. The mode must still be below the array's length.
            args.putString("title", titleArray[Math.max(mode_index, 0)]);
        }
        else {
            String[] titleArray = context.getResources().getStringArray(R.array.transit_table_view_title);
            args.putString("title", titleArray[Math.max(mode_index, 0)]);
        }
        args.putString("TAG", "AspectTableFragment");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance.
        secondary = getArguments().getBoolean("isSecondary");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.aspect_grid, container, false);
        gridView = view.findViewById(R.id.aspectGrid);
        adContainer = view.findViewById(R.id.adContainer);
        // Locked users get a banner loaded into adContainer. Otherwise the container is removed
        // from the layout.
        if (SubscriptionManager.isLocked(getActivity())) {
            AdsManager.getInstance(getActivity()).loadBanner(adContainer);
        }else
            adContainer.setVisibility(View.GONE);

        // Restores the selection after recreation, defaulting to the first cell.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("choice", DEFAULT_INDEX);
        }
        gridView.setOnItemClickListener(new AspectTableItemClickListener(this));
        if (!secondary)
            adapter = new AspectGridAdapter(gridView, false, true);
        else
            adapter = new TransitGridAdapter(gridView, true);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume because refresh messages are dropped while not bound, so results
        // computed while stopped would otherwise not show.
        adapter.notifyDataSetChanged();
        // in multi-pane mode, automatically select item after rotation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isMenuVisible()) {
            // Assumes the adapter returns an ImageLayer at every position and that
            // selectedPosition is still in range for it.
            ImageLayer layer = (ImageLayer) gridView.getAdapter().getItem(selectedPosition);
            onItemSelected(layer);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the selection is saved; everything else is rebuilt from the arguments and the
        // service.
        savedInstanceState.putInt("choice", selectedPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(requireActivity(), ZodiaComputeService.class);
        // BIND_AUTO_CREATE starts the service if needed. The first message is sent later from
        // onServiceConnected, not here.
        bound = requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bound) {
            // The messenger is null if the connection never completed, and then only the unbind
            // happens.
            if (serviceMessenger != null) {
                try {
                    // Code 2 with the same replyTo is sent before unbinding, while the binder is
                    // still connected.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = incomingMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // Service is crashed, ignore
                }
            }
            requireActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Called when an item in the list is selected.
     */
    public void onItemSelected(ImageLayer selectedImage) {
        // ImageLayer.index chooses the branch. 0 is handled as a planet and 1 or 2 as an aspect;
        // any other value does nothing.
        if (selectedImage.index == 0) {
            int position = selectedImage.position;
            selectedPosition = position;
            // This local shadows the field. It comes from the planet's sidereal flag, not from
            // which table is shown.
            boolean secondary = ((Planet)selectedImage.tag).sidereal;
            // Landscape uses the side pane fragment_detail, while portrait opens a separate
            // activity.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                PlanetDetailFragment fragment = null;
                Fragment frag = getFragmentManager().findFragmentById(R.id.fragment_detail);
                if (frag instanceof PlanetDetailFragment) {
                    fragment = (PlanetDetailFragment) frag;
                }
                // The pane is replaced when it holds no fragment of this type, or one showing
                // another index or flag. For example, a pane at index 3 with position 5 selected
                // is replaced, while the same index and flag only refreshes the visible fragment.
                if (fragment == null || fragment.getArguments().getInt("index", DEFAULT_INDEX)!= position || fragment.secondary != secondary) {
                    // If the detail fragment is not available, or if the we're displaying different index
                    // Replace current fragment
                    fragment = PlanetDetailFragment.newInstance(
                            position,
                            1,
                            secondary
                    );
                    String message = "planet position : " + position + " secondary : " + secondary;
                    Log.i("debug", message);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_detail, fragment);
                    // fade transition
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // commit schedules the swap asynchronously, so the pane changes after this
                    // method returns.
                    ft.commit();
                }
                else if (fragment.isVisible()) {
                    // If the fragment is visible, update the widgets
                    fragment.refreshSections();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailPagerActivity.class);
                intent.setAction("DetailPagerActivity.PLANET");
                AstroMode mode = AstroMode.instance;
                int mode_index = mode.getMode();
                // update title
                String title;
                // The title array follows the planet's flag, with the mode clamped the same way as
                // in newInstance.
                if (!secondary) {
                    title = getResources().getStringArray(R.array.primary_list_view_title)[Math.max(mode_index, 0)];
                }
                else {
                    title = getResources().getStringArray(R.array.secondary_list_view_title)[Math.max(mode_index, 0)];
                }
                intent.putExtra("title", title);
                // update values
                intent.putExtra("index", position);
                intent.putExtra("secondary", secondary);
                startActivity(intent);
            }
        }
        if (selectedImage.index == 1
                || selectedImage.index == 2) {
            int position = selectedImage.position;
            selectedPosition = position;
            // Shadows the field with the aspect's synastry flag.
            boolean secondary = ((Aspect)selectedImage.tag).synastry;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AspectDetailFragment fragment = null;
                Fragment frag = getFragmentManager().findFragmentById(R.id.fragment_detail);
                if (frag instanceof AspectDetailFragment) {
                    fragment = (AspectDetailFragment) frag;
                }
                if (fragment == null || fragment.getArguments().getInt("index", DEFAULT_INDEX) != position || fragment.secondary != secondary) {
                    // If aspect detail fragment is not available, or if the we're displaying different index
                    // Replace current fragment
                    fragment = AspectDetailFragment.newInstance(
                            (Aspect) selectedImage.tag,
                            secondary,
                            1
                    );
                    String message = (secondary ? "transit" : "aspect") + "aspect position : " + position;
                    Log.i("debug", message);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_detail, fragment);
                    // fade transition
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
                else if (fragment.isVisible()) {
                    // If the fragment is visible, update the widgets
                    fragment.refreshSections();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailPagerActivity.class);
                intent.setAction("DetailPagerActivity.ASPECT");
                // update title
                String title = getArguments().getString("title");
                // Unlike the planet branch, the title is this table's own title argument rather
                // than an entry from a list title array.
                intent.putExtra("title", title);
                // update values
                intent.putExtra("index", position);
                intent.putExtra("secondary", secondary);
                startActivity(intent);
            }
        }
    }
}
