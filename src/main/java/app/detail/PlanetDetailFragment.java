/*
 * Shows one planet of a computed chart as section views and keeps them current through a bound
 * compute service. onAttach binds the service; once it connects, a message with what 1 registers
 * this fragment's messenger, and onDetach clears bound, sends what 2 and unbinds. onCreate takes
 * the planet from the builder picked by the secondary flag, and onCreateView builds five sections,
 * plus settings with access level 3. Service messages 8 and 9 refresh the sections, and when the
 * settings section reports changes, onDetach passes the builder's planet list back to setPlanets.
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
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.lang.ref.WeakReference;

/**
 * A page that shows the details of a single planet.
 */
public class PlanetDetailFragment extends androidx.fragment.app.Fragment {

    public final static String TAG = PlanetDetailFragment.class.getSimpleName();
    /**
     * True only after a successful bindService and until onDetach clears it.
     */
    public boolean bound = false;

    /**
     * Only these four sections are fields; the description section is never refreshed by
     * refreshSections.
     */
    public SectionView extraView;
    public SectionView interpretationView;

    public SectionView settingsView;

    public SectionView rulershipView;

    /**
     * The same object is handed to every section created in onCreateView.
     */
    public Planet planet;
    /**
     * Picks the primary (false) or secondary (true) chart builder.
     */
    public boolean secondary;

    public final Messenger messenger = new Messenger(new PlanetIncomingHandler(this));
    /**
     * Non-null only between connection and disconnection.
     */
    public Messenger service = null;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlanetDetailFragment.this.service = new Messenger(service);
            try {
                // Message 1 registers; for a primary page the class string is "primary
                // PlanetDetailFragment".
                Message msg = Message.obtain(null, 1);
                msg.replyTo = PlanetDetailFragment.this.messenger;

                Bundle bundle = new Bundle();
                bundle.putString("class", (!PlanetDetailFragment.this.secondary ? "primary" : "secondary") + " " + PlanetDetailFragment.TAG);
                msg.setData(bundle);
                PlanetDetailFragment.this.service.send(msg);
            } catch (RemoteException e) {
                // The failure is only logged; the binding itself stays in place.
                Log.w(PlanetDetailFragment.TAG, "failed to connect service");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the messenger is cleared; bound stays true, so onDetach still unbinds.
            PlanetDetailFragment.this.service = null;
        }
    };

    /**
     * Creates a fragment for the planet at the given index.
     */
    public static PlanetDetailFragment newInstance(int position, int orientation, boolean secondary) {
        // onCreate reads "index" as a position in the builder's planet list, and Bundle.getInt
        // gives 0 when it is absent.
        PlanetDetailFragment fragment = new PlanetDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putBoolean("secondary", secondary);
        args.putInt("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Service messages can arrive before onCreateView sets these fields; the NullPointerException
     * is then caught and logged. settingsView is checked on its own because it is null without
     * access level 3.
     */
    public final void refreshSections() {
        try {
            this.rulershipView.refresh();
            this.extraView.refresh();
            if (this.settingsView != null) {
                this.settingsView.refresh();
            }
            this.interpretationView.refresh();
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
        // A saved planet is swapped for the equal one of its chart's builder, so settings edits
        // reach the builder; the stored copy is kept when the builder has none.
        if (savedInstanceState != null) {
            this.planet = (Planet) savedInstanceState.getSerializable("planet");
            this.secondary = savedInstanceState.getBoolean("secondary");
            Planet current = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary).getPlanets(true).findPlanet(this.planet);
            if (current != null) {
                this.planet = current;
            }
        } else if (getArguments() != null) { // if bundle not null
            this.secondary = getArguments().getBoolean("secondary");

            getArguments().getInt("orientation", Configuration.ORIENTATION_PORTRAIT);

            ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary);
            // Unlike the restore path, this takes the planet straight from getPlanets(true) at the
            // argument index.
            this.planet = builder.getPlanets(true).get(getArguments().getInt("index"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bound stays as onAttach set it, so onDetach still unbinds; a refresh without sections
        // is logged by refreshSections.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.detail_view, container, false);
        ViewGroup parent = view.findViewById(R.id.scroll_layout);

        SectionView descriptionView = SectionView.create(getContext(), this.planet);
        descriptionView.setSectionType(0);
        parent.addView(descriptionView);

        this.rulershipView = SectionView.create(getContext(), this.planet);
        this.rulershipView.setSectionType(1);
        parent.addView(this.rulershipView);

        this.extraView = SectionView.create(getContext(), this.planet);
        this.extraView.setSectionType(2);
        parent.addView(this.extraView);

        this.interpretationView = SectionView.create(getContext(), this.planet);
        this.interpretationView.setSecondary(this.secondary);
        this.interpretationView.setSectionType(4);
        parent.addView(interpretationView);

        // Without access level 3 settingsView stays null, which refreshSections and onDetach check.
        if (SubscriptionManager.hasAccess(getActivity(), 3)) {
            this.settingsView = SectionView.create(getContext(), this.planet);
            this.settingsView.setSectionType(5);
            parent.addView(this.settingsView);
        }

        // Refreshes the four field sections once all of them exist.
        this.refreshSections();
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The planet and its chart are saved; onCreate restores them from here.
        outState.putSerializable("planet", this.planet);
        // The flag picks the builder that onCreate searches for the restored planet.
        outState.putBoolean("secondary", this.secondary);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.bound) {
            // Cleared before unbinding, so from here on the handler stops refreshing and a second
            // onDetach skips this block.
            this.bound = false;
            if (this.service != null) {
                try {
                    // Message 2 unregisters the messenger that was sent with message 1.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = this.messenger;
                    this.service.send(msg);
                } catch (RemoteException e) {
                    Log.w(TAG, "failed to detach");
                }
            }

            this.requireActivity().unbindService(this.connection);
        }

        // Runs whether or not the service was bound, passing the builder's current planet list
        // back to setPlanets with false.
        if (this.settingsView != null && this.settingsView.hasChanges()) {
            ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary);
            builder.setPlanets(builder.getPlanets(true), false);
        }
    }

    /**
     * Handler of incoming messages from service.
     */
    public static final class PlanetIncomingHandler extends Handler {
        public final WeakReference<PlanetDetailFragment> fragmentRef;

        public PlanetIncomingHandler(PlanetDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Once the fragment has been collected, the message is dropped.
            PlanetDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Messages 8 and 9 refresh only while bound; other codes go to the default Handler
            // handling.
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
