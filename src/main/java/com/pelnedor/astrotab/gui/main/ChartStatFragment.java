/*
 * Shows statistics for the current chart: per-planet bar graphs, a horizontal bar graph of sign
 * scores, the dominant sign signature and the leading aspects as text. onCreateView finds the
 * views and fills the bar graphs from ZodiaCompute builders according to the dual-chart mode. It
 * then builds one bar row per ZodiacSign and calls refresh once. While started, the fragment is
 * bound to ZodiaComputeService and passes it incomingMessenger, whose handler calls refresh again
 * on refresh codes. refresh recomputes the signatures with findDominantSignature, rescales the
 * graphs and rewrites the aspect text, reading the views and sign-graph fields set in
 * onCreateView.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.k0_2;

import app.billing.AdsManager;
import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.chart.ShareMenuFragment;
import app.data.AspectList;
import app.data.PlanetList;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChartStatFragment extends ShareMenuFragment {

    /**
     * Stored as the TAG argument and used for log messages.
     */
    private static final String TAG = "ChartStatFragment";

    /**
     * Runs on the Looper of the thread that builds the fragment and holds the fragment weakly, so
     * the service's copy of the messenger never keeps a destroyed fragment alive. Refresh codes
     * are acted on only while bound.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<ChartStatFragment> fragmentRef;

        public RefreshHandler(ChartStatFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChartStatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.bound) {
                // 8 and 9 are the service's refresh notifications
                if (msg.what == 8
                        || msg.what == 9) {
                    // refresh checks for a context itself, so a message that arrives after detach
                    // is skipped there.
                    fragment.refresh();
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Sent as replyTo with each service message so replies reach RefreshHandler.
     */
    public final Messenger incomingMessenger = new Messenger(new RefreshHandler(this));

    public VerticalBarGraphView primaryBarGraph;
    public VerticalBarGraphView secondaryBarGraph;
    public HorizontalBarGraphView signBarGraph;
    public TextAspectView textAspectView;
    public TextView chartLabel;
    public TextView primarySignatureLabel;
    public TextView secondarySignatureLabel;
    public FrameLayout adContainer;

    /**
     * Result of bindService. It guards both message handling and unbinding in onStop.
     */
    public boolean bound;
    public Messenger serviceMessenger = null;

    public ChartStatFragment() {
        super();
    }

    /**
     * Finds the sign matching the highest-scoring groups of the chart's planets.
     *
     * @return the matching sign, or null if none matches.
     */
    public static ZodiacSign findDominantSignature(boolean secondary) {
        // The builder for the primary or secondary chart supplies both the planets and the
        // candidate signs.
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(secondary);
        PlanetList planets = (PlanetList) builder.getPlanets(true);
        ArrayList<ZodiacSign> signature = builder.getSigns();
        // score sums for each entry of the two sign groupings
        List<Integer> elementSum = Arrays.asList(0, 0, 0, 0);
        List<Integer> signSum = Arrays.asList(0, 0, 0);
        // get the signature of the planets
        for (Planet planet : planets) {
            // A planet counts toward every candidate sign it is in, so one planet may add to
            // several sums.
            for (ZodiacSign sign : signature) {
                if (planet.isInSigns(sign)) {
                    // Planet numbers map to weights 4, 3, 2 or 1 by the groups below. Any other
                    // number adds 0 but still takes part in the match.
                    int scoreValue = 0;
                    if (planet.getNumber() == 0 || planet.getNumber() == 1 || planet.getNumber() == 70)
                        scoreValue = 4;
                    if (planet.getNumber() == 2 || planet.getNumber() == 3 || planet.getNumber() == 4)
                        scoreValue = 3;
                    if (planet.getNumber() == 5 || planet.getNumber() == 6 || planet.getNumber() == 69)
                        scoreValue = 2;
                    if (planet.getNumber() == 7 || planet.getNumber() == 8 || planet.getNumber() == 9)
                        scoreValue = 1;
                    // add the score to the matching groups
                    for (int ii = 0; ii < elementSum.size(); ii++) {
                        if (sign.code.equals(k0_2.w[ii])) {
                            elementSum.set(ii, elementSum.get(ii) + scoreValue);
                        }
                    }
                    // The same tally is made by label against k0_2.x into the three-entry list.
                    for (int ii = 0; ii < signSum.size(); ii++) {
                        if (sign.label.equals(k0_2.x[ii])) {
                            signSum.set(ii, signSum.get(ii) + scoreValue);
                        }
                    }
                }
            }
        }
        // The loop keeps the last index holding the maximum, so ties go to the higher index. For
        // example, sums 5, 7, 7, 2 give index 2, and all zeros give index 3.
        int maxSumIndex = 0;
        for (int ii = 0; ii < elementSum.size(); ii++) {
            if (elementSum.get(ii).equals(Collections.max(elementSum))) {
                maxSumIndex = ii;
            }
        }
        // The same rule applies to the three label sums, where all zeros give index 2.
        int maxSignIndex = 0;
        for (int ii = 0; ii < signSum.size(); ii++) {
            if (signSum.get(ii).equals(Collections.max(signSum))) {
                maxSignIndex = ii;
            }
        }
        // Returns the first candidate sign matching both winning entries. If no sign has that
        // pair, null is returned and refresh hides the label.
        for (ZodiacSign sign : signature) {
            if (sign.code.equals(k0_2.w[maxSumIndex]) && sign.label.equals(k0_2.x[maxSignIndex])) {
                Log.i("signature", sign.name);
                return sign;
            }
        }
        return null;
    }

    /**
     * Creates a chart statistic fragment with its title in the arguments.
     *
     * @param context Context for getting resources.
     * @return the new chart statistic fragment.
     */
    public static ChartStatFragment newInstance(Context context) {
        ChartStatFragment fragment = new ChartStatFragment();
        Bundle args = new Bundle();
        AstroMode mode = AstroMode.instance;
        int mode_index = mode.getMode();
        String[] titleArray = context.getResources().getStringArray(R.array.stat_view_title);
        args.putString("title", titleArray[Math.max(mode_index, 0)]);
        args.putString("TAG", TAG);
        fragment.setArguments(args);
        return fragment;
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Code 1 carries incomingMessenger as replyTo so the service can call back into
            // RefreshHandler.
            serviceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = incomingMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // Service has crashed before we can do anything, ignore for now
                Log.w(TAG, "cannot register to ZodiaComputeService", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.chart_stat_view, container, false);

        chartLabel = view.findViewById(R.id.ChartLabel);
        primarySignatureLabel = view.findViewById(R.id.PrimarySignatureLabel);
        secondarySignatureLabel = view.findViewById(R.id.SecondarySignatureLabel);

        primaryBarGraph = view.findViewById(R.id.PrimaryBarGraphView);
        secondaryBarGraph = view.findViewById(R.id.SecondaryBarGraphView);
        signBarGraph = view.findViewById(R.id.SignBarGraphView);
        textAspectView = view.findViewById(R.id.TextAspectView);
        adContainer = view.findViewById(R.id.adContainer);

        // Locked users get a banner in adContainer. Otherwise the container is removed from the
        // layout.
        if (SubscriptionManager.isLocked(getActivity())) {
            AdsManager.getInstance(getActivity()).loadBanner(adContainer);
        }else
            adContainer.setVisibility(View.GONE);

        // init planet data for the bar graphs
        PlanetList primaryPlanets = new PlanetList();
        // Only planets numbered 9 or below go into the vertical bar graphs. For example, numbers
        // 69 and 70, which findDominantSignature does weigh, are left out here.
        PlanetList unionPlanets = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true);
        for (Planet planet : unionPlanets)
            if (planet.getNumber() <= 9) {
                primaryPlanets.add(planet);
            }
        primaryBarGraph.setData(primaryPlanets);

        AstroMode mode = AstroMode.instance;
        // In dual-chart mode a second graph shows the secondary chart's planets with the same
        // filter. Otherwise that graph is removed from the layout.
        if (mode.isDualChartMode()) {
            PlanetList secondaryPlanets = new PlanetList();
            PlanetList secondaryPlanetCollection = ZodiaCompute.ComputeBuilder.getBuilder(true).getPlanets(true);
            for (Planet planet : secondaryPlanetCollection)
                if (planet.getNumber() <= 9) {
                    secondaryPlanets.add(planet);
                }
            secondaryBarGraph.setData(secondaryPlanets);
            secondaryBarGraph.setVisibility(View.VISIBLE);
        } else {
            secondaryBarGraph.setVisibility(View.GONE);
        }
        // initialize sign bar graph view
        if (!mode.isDualChartMode()) {
            // The sign graph is built only outside dual-chart mode, and only then is
            // signBarGraph.planets set, which refresh uses to decide whether to update the bars.
            PlanetList signPlanets = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true);
            signBarGraph.planets = signPlanets;
            TextView graphTitle = signBarGraph.findViewById(R.id.barGraphTitle);
            // Used unclamped, so the mode must be a valid index into primary_zodiac_dominants.
            int graphModeIndex = AstroMode.instance.getMode();
            // the title is only set for a primary chart
            if (signPlanets.size() == 0 || !signPlanets.get(0).sidereal) {
                graphTitle.setText(signBarGraph.getResources()
                        .getStringArray(R.array.primary_zodiac_dominants)[graphModeIndex]);
            }
            // Init signatures
            for (int ii = 12; ii <= 20; ii++) {
                // Nine entries are created, one per ZodiacSign number from 12 through 20 in that
                // order. The rows below follow barItems, so row i shows barItems[i].
                signBarGraph.barItems.add(new ZodiacSign(ii, signBarGraph.getContext(), false));
            }
            signBarGraph.barContainer = signBarGraph.findViewById(R.id.barGraphContent);
            signBarGraph.barContainer.setOrientation(LinearLayout.VERTICAL);
            for (ZodiacSign signature : signBarGraph.barItems) {
                // BarItemView is an inner class, so it must be created through an existing
                // HorizontalBarGraphView instance.
                HorizontalBarGraphView.BarItemView barItemView =
                        signBarGraph.new BarItemView(signBarGraph.getContext());
                // refresh reads this signature back from each row to size its progress bar.
                barItemView.signature = signature;

                TextView textView = barItemView.findViewById(R.id.textView);
                String text = barItemView.getResources().getString(R.string.sign_title, signature.name);
                textView.setText(text);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                signBarGraph.barContainer.addView(barItemView, params);
            }
            signBarGraph.setVisibility(View.VISIBLE);
        } else {
            signBarGraph.setVisibility(View.GONE);
        }
        // Used unclamped, so the mode must be a valid index into aspects_dominants.
        int aspectModeIndex = AstroMode.instance.getMode();
        TextView aspectTitle = textAspectView.findViewById(R.id.TextAspectTitle);
        aspectTitle.setText(textAspectView.getResources().getStringArray(R.array.aspects_dominants)[aspectModeIndex]);
        // refresh writes the aspect lines into this view, so it must be set before the call below.
        textAspectView.aspectText = textAspectView.findViewById(R.id.TextAspectContent);

        // Fills the labels and bars at once, without waiting for a service message.
        refresh();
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
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getContext(), ZodiaComputeService.class);
        bound = requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = incomingMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // Service has crashed, ignore for now
                }
            }
            requireActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    public void refresh() {
        // The handler can call this after the fragment is detached, and getString and the views
        // need a context.
        if (getContext() == null) {
            Log.w(TAG, "fragment is not attached to a context, skip refresh");
            return;
        }
        // chart title
        String title = DisplayHelper.chartTitle(getContext());
        chartLabel.setText(title);
        // get the dominant signature
        AstroMode mode = AstroMode.instance;
        // Signatures are computed only outside chart mode, and GONE removes both labels in chart
        // mode. INVISIBLE, used below, keeps the space when no sign matched.
        if (!mode.isChartMode()) {
            ZodiacSign primarySign = findDominantSignature(false);
            ZodiacSign secondarySign;
            if (primarySign != null) {
                String text = "Signature : " +
                        getString(R.string.sign_selection_text, primarySign.name);
                primarySignatureLabel.setText(text);
                primarySignatureLabel.setVisibility(View.VISIBLE);
            } else {
                primarySignatureLabel.setVisibility(View.INVISIBLE);
            }
            // The secondary signature is computed only for a dual chart; otherwise its label is
            // removed.
            if (mode.isDualChartMode()) {
                secondarySign = findDominantSignature(true);
                if (secondarySign != null) {
                    String text = "Signature : " +
                            getString(R.string.sign_selection_text, secondarySign.name);
                    secondarySignatureLabel.setText(text);
                    secondarySignatureLabel.setVisibility(View.VISIBLE);
                } else {
                    secondarySignatureLabel.setVisibility(View.INVISIBLE);
                }
            } else {
                secondarySignatureLabel.setVisibility(View.GONE);
            }
        } else {
            primarySignatureLabel.setVisibility(View.GONE);
            secondarySignatureLabel.setVisibility(View.GONE);
        }
        primaryBarGraph.updateBarScales();
        // The secondary graph is rescaled only in dual-chart mode, the same condition under which
        // it was given data.
        if (mode.isDualChartMode()) {
            secondaryBarGraph.updateBarScales();
        }
        // update the sign bar graph
        if (signBarGraph.planets != null) {
            // planets is null in dual-chart mode, because onCreateView sets it only otherwise, so
            // the sign bars are skipped then. Resetting the maximum keeps scores from an earlier
            // refresh from holding the scale high.
            signBarGraph.maxValue = 0;
            // Update scores first and calculate a max value
            for (ZodiacSign item : signBarGraph.barItems) {
                // computeScore must run before dignityScore is read for the maximum.
                item.computeScore(signBarGraph.planets);
                signBarGraph.maxValue = Math.max(signBarGraph.maxValue, item.dignityScore);
            }
            // Skipping a zero maximum avoids dividing by zero; the bars then keep their previous
            // progress.
            if (signBarGraph.maxValue > 0) {
                // Update progress bars relative to the max value
                for (int ii = 0; ii < signBarGraph.barContainer.getChildCount(); ii++) {
                    View componentView = signBarGraph.barContainer.getChildAt(ii);
                    if (componentView instanceof HorizontalBarGraphView.BarItemView) {
                        HorizontalBarGraphView.BarItemView barItemView = (HorizontalBarGraphView.BarItemView) componentView;
                        final ProgressBar progressBar = barItemView.findViewById(R.id.progressBar);

                        int relativeValue = barItemView.signature.dignityScore;
                        // Integer scaling: with getMax() 100, a score of 6 and a maximum of 8,
                        // progress is 600 / 8 = 75. The top-scoring sign always fills the whole
                        // bar.
                        final int newProgress = (progressBar.getMax() * relativeValue) / signBarGraph.maxValue;
                        // Deferred with post so the change runs from the bar's UI-thread queue.
                        progressBar.post(() -> progressBar.setProgress(newProgress));
                    }
                }
            }
        }
        // update the dominant aspects text
        AspectList aspects;
        // A single chart lists the primary builder's natal aspects. A dual chart lists transit
        // aspects from the secondary builder's primaryResult.
        if (!AstroMode.instance.isDualChartMode()) {
            aspects = new AspectList(ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult.getNatalAspects());
        } else {
            aspects = new AspectList(ZodiaCompute.ComputeBuilder.getBuilder(true).primaryResult.getTransitAspects());
        }
        // With no aspects, the previous text stays in place.
        if (!aspects.isEmpty()) {
            aspects.sortBy(1);
            StringBuilder builder = new StringBuilder();
            // At most the first four aspects after sortBy(1) are listed, one per line.
            for (int ii = 0; ii < 4 && ii < aspects.size(); ii++) {
                builder.append(aspects.getAspect(ii).getDescription(textAspectView.getContext(), AstroMode.instance.getMode()));
                builder.append("\r\n");
            }
            textAspectView.aspectText.setText(builder.toString());
        }
    }
}
