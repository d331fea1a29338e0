/*
 * Shows one house of a computed chart as a stack of section views and keeps them current through a
 * bound compute service. onAttach binds the service; once it connects, a message with what 1
 * carrying this fragment's chart side and tag registers the messenger, and onDetach sends what 2
 * and unbinds. onCreate takes the house from saved state or from the chart builder chosen by the
 * secondary flag. onCreateView builds description, rulership, interpretation and, with access
 * level 3, settings sections, and service messages 8 and 9 refresh them all through the handler.
 */
package app.detail;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;

import app.billing.SubscriptionManager;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.lang.ref.WeakReference;

/**
 * A page that shows the details of a single house.
 */
public class HouseDetailFragment extends androidx.fragment.app.Fragment {
    public final static String TAG = HouseDetailFragment.class.getSimpleName();

    public SectionView descriptionView;
    public SectionView rulershipView;
    public SectionView settingsView;
    public SectionView interpretationView;

    /**
     * Selects which chart builder the house and sections read from: false for the primary one,
     * true for the secondary one.
     */
    public boolean secondary;
    public boolean bound;
    public House house;

    /**
     * Replies from the service arrive here; its handler holds the fragment only weakly.
     */
    public final Messenger messenger = new Messenger(new HouseIncomingHandler(this));
    /**
     * Null until the service connects and again after it disconnects; onDetach sends only while it
     * is non-null.
     */
    public Messenger service = null;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HouseDetailFragment.this.service = new Messenger(service);
            try {
                // Message 1 registers; replyTo is where the service sends updates. For a primary
                // page the class string is "primary HouseDetailFragment".
                Message msg = Message.obtain(null, 1);
                msg.replyTo = HouseDetailFragment.this.messenger;
                Bundle bundle = new Bundle();
                bundle.putString("class", (!HouseDetailFragment.this.secondary ? "primary" : "secondary") + " " + HouseDetailFragment.TAG);
                msg.setData(bundle);
                HouseDetailFragment.this.service.send(msg);
            } catch (RemoteException ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the messenger is cleared; bound stays true, so onDetach still unbinds.
            HouseDetailFragment.this.service = null;
        }
    };

    /**
     * Creates a fragment for the house at the given index.
     */
    public static HouseDetailFragment newInstance(int position, int orientation, boolean secondary) {
        // The index must be valid in the houses list that onCreate looks it up in.
        HouseDetailFragment fragment = new HouseDetailFragment();
        // onCreate reads these back: "index" picks the house, "secondary" the builder.
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putBoolean("secondary", secondary);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Service messages can arrive before onCreateView sets these fields, and without access level
     * 3 settingsView stays null. In both cases the NullPointerException is caught and logged; in
     * the second case the first three sections have already refreshed.
     */
    public final void refreshSections() {
        try {
            this.descriptionView.refresh();
            this.rulershipView.refresh();
            this.interpretationView.refresh();
            this.settingsView.refresh();
        } catch (NullPointerException exception) {
            Log.w(TAG, "unable to refresh", exception);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // marks the lifecycle callback as handled for the base fragment
        super.onAttach(activity);
        // bound records whether bindService succeeded; onDetach unbinds only in that case.
        this.bound = activity.bindService(new Intent(activity, ZodiaComputeService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment uses the saved house object itself and does not look it up in the
        // builder again.
        if (savedInstanceState != null) {
            this.house = (House) savedInstanceState.getSerializable("house");
            this.secondary = savedInstanceState.getBoolean("secondary");
        } else if (getArguments() != null) { // if bundle not null
            this.secondary = getArguments().getBoolean("secondary");

            getArguments().getInt("orientation", Configuration.ORIENTATION_PORTRAIT);

            // getBuilder(secondary) gives the builder for the chosen chart; a missing index
            // defaults to 0.
            ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary);
            if (!this.secondary) {
                this.house = builder.getHouses().get(getArguments().getInt("index", 0));
            } else {
                try {
                    // Secondary pages take the house from the builder's opposite result; any
                    // exception there falls back to the same index in the builder's own houses.
                    this.house = builder.getOppositeResult().getHouses().get(getArguments().getInt("index", 0));
                } catch (Exception exception) {
                    Log.w(TAG, "could not get opposite houses");
                    this.house = builder.getHouses().get(getArguments().getInt("index", 0));
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // Without a container no view is built and the section fields stay null.
            return null;
        }
        View view = inflater.inflate(R.layout.detail_view, container, false);
        ViewGroup parent = view.findViewById(R.id.scroll_layout);

        // setSecondary must come before setSectionType, because HouseSectionView.setSectionType
        // refreshes at once and its description and interpretation branches read the flag.
        this.descriptionView = SectionView.create(getContext(), this.house);
        this.descriptionView.setSecondary(this.secondary);
        this.descriptionView.setSectionType(0);
        parent.addView(this.descriptionView);

        // The rulership section keeps secondary false; its refresh reads only the house.
        this.rulershipView = SectionView.create(getContext(), this.house);
        this.rulershipView.setSectionType(1);
        parent.addView(this.rulershipView);

        this.interpretationView = SectionView.create(getContext(), this.house);
        this.interpretationView.setSecondary(this.secondary);
        this.interpretationView.setSectionType(4);
        parent.addView(this.interpretationView);

        // Without access level 3 settingsView stays null.
        if (SubscriptionManager.hasAccess(getActivity(), 3)) {
            this.settingsView = SectionView.create(getContext(), this.house);
            this.settingsView.setSectionType(5);
            parent.addView(this.settingsView);
        }

        // A second refresh of all sections; each setSectionType already refreshed its own.
        this.refreshSections();
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The house and its chart are saved; onCreate restores them from here.
        outState.putSerializable("house", this.house);
        // Saving the flag lets onCreate restore without the arguments.
        outState.putBoolean("secondary", this.secondary);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // True only if bindService succeeded in onAttach.
        if (this.bound) {
            if (this.service != null) {
                try {
                    // Message 2 unregisters the messenger that message 1 registered; it is skipped
                    // once the service has disconnected.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = this.messenger;
                    this.service.send(msg);
                } catch (RemoteException ignored) {
                }
            }
            this.requireActivity().unbindService(this.connection);
            // Reset so a later onDetach does not unbind again, which would throw.
            this.bound = false;
        }
    }

    /**
     * Handler of incoming messages from service.
     */
    public static final class HouseIncomingHandler extends Handler {
        public final WeakReference<HouseDetailFragment> fragmentRef;

        public HouseIncomingHandler(HouseDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Once the fragment has been collected, the message is dropped.
            HouseDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Messages 8 and 9 both refresh, but only while the fragment is still bound; other
            // codes go to the default Handler handling.
            switch (msg.what) {
                case 8:
                case 9:
                    if (fragment.bound) {
                        fragment.refreshSections();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
