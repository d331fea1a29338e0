/*
 * Shows three interpretation entries for the current chart in a RecyclerView, using a sort mode
 * picked from the options menu: sign gives 0, house gives 1 and aspect gives 2. Locked users get a
 * native ad and a free-text popup. The adapter reads the compute builder's primary result once,
 * when it is created. While started, the fragment binds to the compute service and registers with
 * message 1; the handler calls updateFreeText on message 8 or 9 while bound, and onStop
 * unregisters with message 2 and unbinds. The sort mode is saved in the instance state; without
 * saved state, dual chart mode starts on aspects.
 */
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AdLoadFailureListener;
import app.billing.AdTemplateListener;
import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import app.chart.ShareMenuFragment;
import app.data.AspectList;
import app.data.PlanetList;
import app.interpretation.InterpretationItemView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.lang.ref.WeakReference;

import k5.k3_2;

import p6.f70;
import p6.q10;
import p6.zr;

public class InterpretationListFragment extends ShareMenuFragment {

    private static final String TAG = "InterpretationListFragment";

    public InterpretationAdapter adapter;
    /**
     * Popup holding freeTextView; hidden for users who are not locked.
     */
    public RelativeLayout freePopup;
    public TextView freeTextView;
    public TemplateView adView;
    /**
     * Holds the result of bindService in onStart and is cleared in onStop; the handler only
     * refreshes while it is true.
     */
    public boolean bound = false;
    public Messenger serviceMessenger = null;
    /**
     * Sent as replyTo when registering and unregistering, so the service's messages reach
     * InterpretationMessageHandler.
     */
    public final Messenger clientMessenger = new Messenger(new InterpretationMessageHandler(this));

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            serviceMessenger = new Messenger(service);
            try {
                // Register
                Message msg = Message.obtain(null, 1);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);

            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            // With the messenger cleared, onStop skips the unregister send but still unbinds if
            // bound is set.
            serviceMessenger = null;
        }
    };


    /**
     * Holds the fragment only through a weak reference, so messages arriving after the fragment is
     * collected are dropped.
     */
    public static final class InterpretationMessageHandler extends Handler {
        public final WeakReference<InterpretationListFragment> fragmentRef;

        public InterpretationMessageHandler(InterpretationListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            InterpretationListFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // 8: primary data changed, 9: secondary data changed
            switch (msg.what) {
                case 8:
                // A change in either chart triggers the same refresh.
                case 9:

                    if (fragment.bound) {
                        fragment.updateFreeText();
                    }

                    break;
                // Any other code gets the default Handler behaviour.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.interpretation_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.interpretation_list_view,
                container, false);

        freePopup = v.findViewById(R.id.free_popup);
        adView = v.findViewById(R.id.adText);
        freeTextView = v.findViewById(R.id.free_text);

        RecyclerView recyclerView = v.findViewById(R.id.interpretation_recycler_view);

        // Tells RecyclerView that the content of the RecyclerView is fixed in size, and it won't change during running
        recyclerView.setHasFixedSize(true);

        // It'll arrange the items one after another, vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // create the adapter
        adapter = new InterpretationAdapter();
        recyclerView.setAdapter(adapter);

        boolean isLocked = SubscriptionManager.isLocked(this.getActivity());

        // For locked users a native ad is requested into adView, which is made visible at once
        // rather than after loading. Each registration on the builder catches RemoteException and
        // logs it, so a failed step does not stop the request.
        if (isLocked) {
            // load a native ad into the template view
            AdsManager adsManager = AdsManager.getInstance(this.getActivity());
            Context adContext = adsManager.context;
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(adContext, "ca-app-pub-0000000000000000/0000000000");
            AdTemplateListener templateListener = new AdTemplateListener(adView);
            try {
                adLoaderBuilder.b.D1(new q10(templateListener));
            } catch (RemoteException e) {
                f70.h("Failed to add google native ad listener", e);
            }
            AdLoadFailureListener failureListener = new AdLoadFailureListener();
            try {
                adLoaderBuilder.b.q3(new k3_2(failureListener));
            } catch (RemoteException e) {
                f70.h("Failed to set AdListener.", e);
            }
            try {
                adLoaderBuilder.b.o2(new zr(4, false, -1, false, 1, null, false, 0));
            } catch (RemoteException e) {
                f70.h("Failed to specify native ad options", e);
            }
            AdLoader adLoader = adLoaderBuilder.build();
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adLoader.loadAd(new AdRequest(adRequestBuilder));
            adView.setVisibility(View.VISIBLE);
        }else {

            // Users who are not locked see neither the free-text popup nor the ad.
            freePopup.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {

            // The restored mode falls back to 0 when the bundle has no "sorting" entry.
            adapter.setSorting(savedInstanceState.getInt("sorting", InterpretationAdapter.DEFAULT_SORTING));
        }else {

            if (AstroMode.instance.isDualChartMode()) {

                // Without saved state, dual chart mode opens on aspects (2); every other mode
                // opens on 0.
                adapter.setSorting(InterpretationAdapter.SORTING_POS_ASPECTS);
            }else {

                adapter.setSorting(InterpretationAdapter.DEFAULT_SORTING);
            }
        }

        return v;
    }

    static public InterpretationListFragment newInstance(Context context) {

        InterpretationListFragment fragment = new InterpretationListFragment();
        Bundle bundle = new Bundle();

        int modeIndex = AstroMode.instance.getMode();

        bundle.putString("title", context.getResources()
                .getStringArray(R.array.interpretation_view_title)[modeIndex == -1 ? 0 : modeIndex]);
        bundle.putString("TAG", TAG);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Intent i = new Intent(requireContext(), ZodiaComputeService.class);
        this.bound = requireContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

        // Called right away so the text matches the current mode without waiting for a service
        // message.
        updateFreeText();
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
            this.bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Options menu support is switched on here, on every resume, rather than in onCreate.
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it rebinds every row and sets the
     * free text by mode: modes 2 and 3 show the same string, mode 1 another, and any other mode
     * keeps the previous text.
     */
    public final void updateFreeText() throws IllegalStateException {

        if (!isAdded())
            return;

        adapter.notifyDataSetChanged();

        int mode = AstroMode.instance.getMode();

        // free text
        switch (mode) {
            case 3:

                freeTextView.setText(R.string.free_text_transit);
                // LinkMovementMethod makes links inside the free text clickable.
                freeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 2:

                freeTextView.setText(R.string.free_text_transit);
                freeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 1:

                freeTextView.setText(R.string.free_text_natal);
                freeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    /**
     * Inner class, so it can use the fragment's getContext when creating rows. If the primary
     * result or its builder is null, every list stays null and onBindViewHolder leaves each row as
     * it was.
     */
    public final class InterpretationAdapter extends RecyclerView.Adapter {
        private static final int DEFAULT_SORTING = 0;
        /**
         * Sort codes: 0 by sign, 1 by house, 2 aspects; onPrepareOptionsMenu and
         * onOptionsItemSelected use the same values.
         */
        final static int SORTING_POS_ASPECTS = 2;

        public PlanetList planets = null;
        public AspectList aspects = null;
        public PlanetList filteredPlanets = null;
        public int sorting = DEFAULT_SORTING;
        public final ZodiaCompute.ComputeResult result;

        public InterpretationAdapter() {

            // The builder is chosen by dual chart mode, but only its primary result is read.
            result = ZodiaCompute.ComputeBuilder.getBuilder(AstroMode.instance.isDualChartMode()).primaryResult;

            if (result == null || result.builder == null) {

                Log.e(TAG, "Zodiacompute builder is null! cannot get interpretations");
            }else {

                planets = result.getPlanets();

                // create a filtered planet list without the ids 70 and 69
                PlanetList list = result.getPlanets();
                filteredPlanets = new PlanetList(list);

                int[] planetTypes = {70, 69};
                for (int planetType : planetTypes) {

                    filteredPlanets.remove(filteredPlanets.findPlanetById(planetType));
                }

                // The builder's secondary flag selects transit aspects over natal aspects.
                aspects = result.builder.secondary ?
                        result.getTransitAspects() : result.getNatalAspects();
            }
        }

        /**
         * Sets the sorting mode and refreshes the list.
         * @param sorting sorting mode
         */
        public final void setSorting(int sorting) {

            this.sorting = sorting;
            // Notifying after the assignment rebinds every row under the new mode.
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            InterpretationItemView interpretationView = ((InterpretationItemHolder) holder).interpretationView;

            // Each bind re-sorts the list it reads before taking the row, so positions follow the
            // current order. A row is left unchanged when the list for its mode is null or empty.
            if (sorting == DEFAULT_SORTING && planets != null && !planets.isEmpty()) {

                // In mode 1 the three rows are fixed to planet ids 0, 70 and 1, at positions 0, 1
                // and 2.
                if (AstroMode.instance.getMode() == 1) {

                    switch (position) {
                        case 0:

                            interpretationView.setSource(sorting, planets.findPlanetById(0));
                            break;
                        case 1:

                            interpretationView.setSource(sorting, planets.findPlanetById(70));
                            break;
                        case 2:

                            interpretationView.setSource(sorting, planets.findPlanetById(1));
                            break;
                    }
                }else {

                    planets.sortBy(4);
                    interpretationView.setSource(sorting, planets.get(position));
                }
            }else if (sorting == 1 && planets != null && !planets.isEmpty()) {

                // The house mode reads filteredPlanets, the list without ids 70 and 69.
                filteredPlanets.sortBy(1);
                interpretationView.setSource(sorting, filteredPlanets.get(position));
            }else if (sorting == SORTING_POS_ASPECTS && aspects != null && !aspects.isEmpty()) {

                aspects.sortBy(1);
                interpretationView.setSource(sorting, aspects.getAspect(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row view gets the same compute result that the adapter read.
            return new InterpretationItemHolder(new InterpretationItemView(getContext(), result));
        }

        @Override
        public int getItemCount() {
            // The count is three whatever the size of the lists, so only positions 0 to 2 are
            // bound.
            return 3;
        }

        public final class InterpretationItemHolder extends RecyclerView.ViewHolder {
            public final InterpretationItemView interpretationView;

            public InterpretationItemHolder(InterpretationItemView view) {
                super(view);
                this.interpretationView = view;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Read back in onCreateView under the same key.
        outState.putInt("sorting", adapter.sorting);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem sortByHouseItem = menu.findItem(R.id.house);
        MenuItem sortBySignItem = menu.findItem(R.id.sign);
        MenuItem sortByAspectsItem = menu.findItem(R.id.aspect);

        // Hides the item for the active mode; with sorting 2, the house and sign items show and
        // the aspect item is hidden.
        sortByHouseItem.setVisible(adapter.sorting != 1);
        sortByAspectsItem.setVisible(adapter.sorting != InterpretationAdapter.SORTING_POS_ASPECTS);
        sortBySignItem.setVisible(adapter.sorting != InterpretationAdapter.DEFAULT_SORTING);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.house) {

            adapter.setSorting(1);
        } else if (item.getItemId() == R.id.sign) {

            adapter.setSorting(InterpretationAdapter.DEFAULT_SORTING);
        } else if (item.getItemId() == R.id.aspect) {

            adapter.setSorting(InterpretationAdapter.SORTING_POS_ASPECTS);
        }

        // Returns false whichever item was chosen, including unhandled ones.
        return false;
    }
}
