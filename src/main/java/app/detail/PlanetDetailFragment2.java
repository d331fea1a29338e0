/*
 * Shows one zodiac sign's detail screen and keeps it current while bound to ZodiaComputeService.
 * newInstance packs the sign index, orientation and secondary flag into arguments. onCreate
 * resolves the sign, and onCreateView stacks two or three SectionView cards into the scroll
 * layout. onAttach binds the service; once connected, the fragment sends message code 1 with
 * incomingMessenger as the reply address, and replies with code 8 or 9 make IncomingHandler
 * refresh the cards. onDetach sends code 2 and unbinds, so the bound flag and the section fields
 * are shared between the lifecycle callbacks and the handler.
 */
package app.detail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.billing.SubscriptionManager;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.lang.ref.WeakReference;

public class PlanetDetailFragment2 extends Fragment {

    /**
     * Used both as the log tag and as part of the "class" string sent to the service on connect.
     */
    public static final String TAG = PlanetDetailFragment2.class.getSimpleName();
    /**
     * Set in onCreate and handed to every card in onCreateView, so onCreate must run before the
     * view is built.
     */
    public ZodiacSign sign;

    /**
     * Chooses which compute builder supplies the sign list and sets the "primary" or "secondary"
     * prefix sent to the service; it survives recreation through onSaveInstanceState.
     */
    public boolean secondary;

    //==============================================================================================
    // Service methods
    //==============================================================================================

    public boolean bound;
    /**
     * Passed as replyTo on each outgoing message so the service can push updates back into
     * IncomingHandler.
     */
    public final Messenger incomingMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; onDetach checks it
     * before sending.
     */
    public Messenger serviceMessenger = null;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);
            try {
                // Code 1 is sent right after connecting, with a bundle naming this fragment, e.g.
                // "secondary PlanetDetailFragment2" when secondary is true.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = incomingMessenger;

                Bundle bundle = new Bundle();
                bundle.putString("class", (!secondary ? "primary" : "secondary") + " " + TAG);
                msg.setData(bundle);

                serviceMessenger.send(msg);

            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
        }
    };

    /**
     * Static nested handler that holds the fragment only weakly, so queued messages don't keep a
     * destroyed fragment reachable; a cleared reference makes it drop the message.
     */
    public static final class IncomingHandler extends Handler {
        public final WeakReference<PlanetDetailFragment2> fragment;

        public IncomingHandler(final PlanetDetailFragment2 frag) {
            fragment = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanetDetailFragment2 frag = fragment.get();
            if (frag == null)
                return;
            switch (msg.what) {
                case 8:
                case 9:
                    // Codes 8 and 9 trigger the same refresh, and only while bound.
                    // settingsSection stays null when access was denied, so it is refreshed last:
                    // the NullPointerException it throws then is caught after the other two cards
                    // have already refreshed.
                    if (frag.bound) {
                        try {
                            frag.descriptionSection.refresh();
                            frag.interpretationSection.refresh();
                            frag.settingsSection.refresh();
                        } catch (NullPointerException e) {
                            Log.w(TAG, "unable to refresh", e);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    //==============================================================================================
    // Fragment methods
    //==============================================================================================

    public SectionView descriptionSection;
    public SectionView interpretationSection;
    public SectionView settingsSection;

    /**
     * Create a new instance of PlanetDetailFragment2, providing index identifying
     * the sign to be loaded.
     */
    public static PlanetDetailFragment2 newInstance(final int index, final int orientation, final boolean secondary) {
        PlanetDetailFragment2 f = new PlanetDetailFragment2();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putBoolean("secondary", secondary);
        args.putInt("orientation", orientation);
        f.setArguments(args);

        return f;
    }

    @Override
    public final void onAttach(final Activity activity) {
        // bound takes bindService's return value, so a bind that was not accepted makes onDetach
        // skip both the goodbye message and unbindService.
        super.onAttach(activity);

        // Bind to ZodiaComputeService
        bound = activity.bindService(new Intent(activity, ZodiaComputeService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments: after recreation the serialized sign is
        // used instead of looking it up again by index.
        if (savedInstanceState != null) {
            sign = (ZodiacSign) savedInstanceState.getSerializable("sign");
            secondary = savedInstanceState.getBoolean("secondary");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                secondary = args.getBoolean("secondary");
                args.getInt("orientation", 1);
                // The index defaults to 0 and is a position in the sign list of the builder chosen
                // by secondary; the element is cast to ZodiacSign.
                sign = (ZodiacSign) ZodiaCompute.ComputeBuilder.getBuilder(secondary).getSigns().get(getArguments().getInt("index", 0));
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no
            // reason to create our view.
            return null;
        }

        View mainView = inflater.inflate(R.layout.detail_view, container, false);

        LinearLayout infoLayout = mainView.findViewById(R.id.scroll_layout);

        // Every card is created for the same sign and then given its type; the interpretation card
        // gets setSecondary before setSectionType is called.
        descriptionSection = SectionView.create(getContext(), sign);
        descriptionSection.setSectionType(0);
        infoLayout.addView(descriptionSection);

        interpretationSection = SectionView.create(getContext(), sign);
        interpretationSection.setSecondary(secondary);
        interpretationSection.setSectionType(4);
        infoLayout.addView(interpretationSection);

        // The settings card is added only when SubscriptionManager.hasAccess(activity, 3) is true;
        // otherwise settingsSection is left unset.
        if (SubscriptionManager.hasAccess(getActivity(), 3)) {
            settingsSection = SectionView.create(getContext(), sign);
            settingsSection.setSectionType(5);
            settingsSection.setActivity(getActivity());
            infoLayout.addView(settingsSection);
        }

        return mainView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        if (bound) {
            if (serviceMessenger != null) {
                try {
                    // Code 2 goes out with the same replyTo while the service messenger is still
                    // usable, before the connection is released.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = incomingMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }

            // Detach existing connection.
            requireActivity().unbindService(serviceConnection);
            // Clearing bound also stops IncomingHandler from refreshing on any message that
            // arrives later.
            bound = false;
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Only sign and secondary are saved; onCreate reads them from here in preference to the
        // arguments.
        outState.putSerializable("sign", sign);
        outState.putBoolean("secondary", secondary);
    }
}
