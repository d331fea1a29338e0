package com.pelnedor.astrotab.gui.main;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import app.util.OrientationUtils;

import app.chart.ShareMenuFragment;
import app.chart.SkyMapLongClickListener;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;

import app.filter.AppPreferences;

import ui.HelpDialogFragment;

import java.lang.ref.WeakReference;

/**
 * Shows the sky map and keeps its title and position labels current; while started it stays bound
 * to ZodiaComputeService and relabels when the service reports back.
 */
public class SkyMapFragment extends ShareMenuFragment {

    private static final String TAG = "SkyMapFragment";
    // Views
    // flipper to animate touch/zoom instructions
    private ViewFlipper textFlipper;
    // chart title in main window
    private TextView nameView;
    // chart body title in main window
    private TextView positionDescView;
    // secondary chart body title in main window - only valid in split chart mode
    private TextView secondaryPositionDescView;
    // primary image view
    private SkymapView skymapView;
    public FrameLayout zoomIndicatorView;
    /**
     * Shared zero used to clamp the mode index and to reset the pan offsets.
     */
    private static final int ZERO_VALUE = 0;
    /**
     * Holds the result of bindService; unbinding and the message-driven refresh only happen while
     * it is true.
     */
    private boolean bound;
    //service
    private final Messenger replyMessenger = new Messenger(new ServiceReplyHandler(this));
    public boolean zoomMode = false;
    private Messenger serviceMessenger = null;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            serviceMessenger = new Messenger(service);
            try {
                // Give it a reply messenger so that the service can send
                // response data to us
                Message msg = Message.obtain(null, 1);
                // Message 1 registers replyMessenger; without it the service has nowhere to send
                // its replies.
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // A failed send is only logged; the connection stays open but no replies will
                // arrive.
                Log.w(TAG, "cannot register to ZodiaComputeService", e);
            }
        }

        // Clearing the messenger makes stop skip the unregister message.
        public final void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            serviceMessenger = null;
        }
    };
    // settings
    private AppPreferences chartSettings;

    public static SkyMapFragment newInstance(Context context){
        Bundle bundle = new Bundle();

        bundle.putString("TAG", TAG);
        // The title is only put in the arguments in landscape.
        if (OrientationUtils.isLandscape(context) ) {
            AstroMode systemSettings = AstroMode.instance;
            int mode = systemSettings.getMode();
            // A negative mode is clamped to entry 0, so a mode of -1 picks the first title.
            bundle.putString("title", context.getResources().getStringArray(R.array.Skymap_view_title)[Math.max(mode, ZERO_VALUE)]);
        }
        SkyMapFragment skymapFragment = new SkyMapFragment();
        skymapFragment.setArguments(bundle);

        return skymapFragment;
    }

    // update chart name and primary/secondary chart position description strings
    private void refreshLabels() {
        Context context = getContext();
        // Labels are read from resources, so a detached fragment skips the refresh.
        if(context == null){
            Log.w(TAG, "fragment is not attached to a context, skip refresh");
            return;
        }
        // renew chart name and position description
        String chartName = DisplayHelper.chartTitle(context);
        nameView.setText(chartName);
        AstroMode systemMode = AstroMode.instance;
        switch (systemMode.getMode()) {
            // Dual mode fills both labels. DisplayHelper.transitMode is a static flag read
            // by signSummary, so it must be set just before each call; it stays true afterwards.
            case 3:
                positionDescView.setVisibility(View.VISIBLE);
                DisplayHelper.transitMode = false;
                positionDescView.setText(DisplayHelper.signSummary(getResources()));
                secondaryPositionDescView.setVisibility(View.VISIBLE);
                DisplayHelper.transitMode = true;
                secondaryPositionDescView.setText(DisplayHelper.signSummary(getResources()));
                break;
            // Modes 0 and 1 show only the primary description and hide the secondary one.
            case 0:
            case 1:
                positionDescView.setVisibility(View.VISIBLE);
                DisplayHelper.transitMode = false;
                positionDescView.setText(DisplayHelper.signSummary(getResources()));
                secondaryPositionDescView.setVisibility(View.GONE);
                break;
            // Mode 2 hides both descriptions. Any other mode leaves visibility as it was.
            case 2:
                positionDescView.setVisibility(View.GONE);
                secondaryPositionDescView.setVisibility(View.GONE);
                break;
        }
    }

    // inflate menu
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.chart_popup_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.native_chart_view, container, false);

        // flash instructions
        String[] splashMessages;

        nameView = rootView.findViewById(R.id.NameDesc);
        textFlipper = rootView.findViewById(R.id.text_flipper);
        positionDescView = rootView.findViewById(R.id.PrimaryNameDetailDesc);
        secondaryPositionDescView = rootView.findViewById(R.id.SecondaryNameDetailDesc);
        skymapView = rootView.findViewById(R.id.SkymapView);
        zoomIndicatorView = rootView.findViewById(R.id.zoomIndicator);
        setHasOptionsMenu(true);
        // animation for background instructions
        splashMessages = getResources().getStringArray(R.array.scrolling_help);
        // One TextView per help string; the flipper cycles through them in order.
        for (String splashMessage : splashMessages) {
            TextView belowView = new TextView(this.getContext());
            belowView.setText(splashMessage);
            // Text size is in scaled pixels (sp).
            belowView.setTextSize(14);
            textFlipper.addView(belowView);
        }
        textFlipper.startFlipping();
        textFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
        textFlipper.setOutAnimation (AnimationUtils.loadAnimation(getActivity(),  R.anim.push_up_out ));
        //Gestures event
        skymapView.setOnLongClickListener(new SkyMapLongClickListener(this));

        return rootView;
    }

    // Handle Menu
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.popup_menu_horizon) {
            // The setting written comes from the mode that is currently read, then the chart is
            // redrawn with it.
            if (chartSettings.getHorizonMode() == 1) { // secondary horizon
                chartSettings.setStringSetting("horizon", "secondary");
            } else {
                chartSettings.setStringSetting("horizon", "primary");
            }
            skymapView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.popup_menu_house) {
            if (chartSettings.getHouseDisplayMode() == 1) { // secondary house
                chartSettings.setStringSetting("house_display", "secondary");
            } else { // (default)
                chartSettings.setStringSetting("house_display", "primary");
            }
            skymapView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.popup_menu_reset_zoom) {
            // Puts the map back to its unpanned, unzoomed state, the same as a double tap in zoom
            // mode.
            skymapView.offsetY = ZERO_VALUE;
            skymapView.offsetX = ZERO_VALUE;
            skymapView.zoom = 1.0f;
            skymapView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.popup_menu_help) {
            HelpDialogFragment helpDialogFragment = HelpDialogFragment.newInstance(3);
            helpDialogFragment.show(getChildFragmentManager(), "chart_view");
            return true;
        }
        return false;
    }

    //Create option menu: display correct selected value
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem hMode = menu.findItem(R.id.popup_menu_horizon);
        MenuItem hAsc = menu.findItem(R.id.popup_menu_house);
        MenuItem hReset = menu.findItem(R.id.popup_menu_reset_zoom);

        // process mode: hide horizon and house selection for secondary chart when appropriate
        if (AstroMode.instance.isDualChartMode()) {
            hMode.setVisible(true);
            hAsc.setVisible(true);
        } else {
            hMode.setVisible(false);
            hAsc.setVisible(false);
        }
        // Zoom reset is offered only with access level 2, the same level that lets a long click
        // switch zoom mode on.
        if(SubscriptionManager.hasAccess(this.getActivity(), 2)) hReset.setVisible(true);
        else hReset.setVisible(false);

        // The menu can be prepared before preferences are loaded on resume, so they are fetched
        // here if still null.
        if(chartSettings == null) chartSettings = AppPreferences.getInstance(this.getActivity());
        if (chartSettings.getHorizonMode() == 1) {
            hMode.setTitle(R.string.menu_horizon_secondary);
        } else {
            hMode.setTitle(R.string.menu_horizon_primary);
        }
        if (chartSettings.getHouseDisplayMode() == 1) {
            hAsc.setTitle(R.string.menu_house_secondary);
        } else {
            hAsc.setTitle(R.string.menu_house_primary);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // renew all preference settings again
        chartSettings = AppPreferences.getInstance(this.getActivity());
        refreshLabels();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the service
        Intent serviceIntent = new Intent(requireActivity(),
                ZodiaComputeService.class);
        // BIND_AUTO_CREATE starts the service if needed. The returned flag says whether the bind
        // request was accepted.
        bound = requireActivity().bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The unbind runs if the bind succeeded; the unregister message only if a connection
        // was made.
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    // stop service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.w(TAG, "cannot unregister to ZodiaComputeService", e);
                }
            }
            // Unbind from the service
            requireActivity().unbindService(serviceConnection);
            bound = false;
        }
    }
    //service handler
    private final static class ServiceReplyHandler extends Handler {
        /**
         * The handler is held by replyMessenger, so a weak reference lets the fragment be
         * collected while replies are pending.
         */
        private final WeakReference<SkyMapFragment> skyMapFragmentRef;

        ServiceReplyHandler(SkyMapFragment fragment) {
            skyMapFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SkyMapFragment fragment = skyMapFragmentRef.get();
            if (fragment == null) return;
            if (fragment.isDetached()) return;
            switch (msg.what) {
                // Replies 8 and 9 both trigger a relabel, but only while the fragment is still
                // bound.
                case 8:
                case 9:
                    if (fragment.bound)
                        fragment.refreshLabels();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
