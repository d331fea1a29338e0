/*
 * Shows a picker for which interpretation case to edit: a planet in a sign, a planet in a house,
 * or an aspect between two planets. onCreate reads the case type and the starting planet or aspect
 * from the arguments, and onCreateView builds a fresh Interpretation and calls updateContent.
 * updateContent fills in missing defaults from the computed chart, swaps the matching layout into
 * the root frame, and writes the case key into the Interpretation. Spinner listeners and the
 * options menu change the case, and commitInterpretation then checks the parent
 * InterpretationFragment's saved flag before a delayed reload.
 */
package app.interpretation;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import app.data.ZodiacSign;
import app.zodiac.api.Interpretation;

import com.google.android.material.snackbar.Snackbar;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.ArrayList;
import java.util.Arrays;

public class InterpretationSelectFragment
        extends Fragment
{
    public final String tag = InterpretationSelectFragment.class.getSimpleName();
    /**
     * Created on the thread that builds the fragment. commitInterpretation uses it to debounce
     * reloads.
     */
    public final Handler handler = new Handler();

    /**
     * Type codes used in intpType: 0 is sign (TYPE_SIGN), 1 is house, 2 is aspect.
     */
    public static final int TYPE_SIGN = 0;
    public int intpType;
    public Planet planet;
    public Aspect aspect;
    public View rootView;
    public Interpretation  interpretation;

    // Reloads the interpretation for the new selection, unless there are unsaved changes.
    public static void commitInterpretation(InterpretationSelectFragment selection)
    {
        Log.v(selection.tag, "commit new intp case selection");
        InterpretationFragment parent = (InterpretationFragment) selection.getParentFragment();
        // Store stays enabled while the parent holds unsaved edits, so the user can save before
        // switching.
        parent.storeButton.setEnabled(!parent.saved);
        if (!parent.saved) {
            Snackbar.make(selection.requireActivity().findViewById(android.R.id.content),
                    "interpretation not stored, save changes before", Snackbar.LENGTH_LONG).show();
        }
        else {
            // Dropping every pending callback first means quick successive selections produce one
            // CommitRunnable, run 50 ms after the last one.
            selection.handler.removeCallbacksAndMessages(null);
            selection.handler.postDelayed(new CommitRunnable(selection), 50);
        }
    }

    /**
     * Rebuilds the whole selection UI for the current intpType and writes the mode, type and
     * planet fields of interpretation. It requires rootView and interpretation to be set already.
     */
    public final void updateContent()
    {
        final boolean isDualchart = AstroMode.instance.isDualChartMode();
        // With no planet from the arguments, the first planet of the natal (non-dual) chart
        // becomes the default.
        if (planet == null) {
            Planet p = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true).get(0);
            if (p != null)
                planet = p;
        }

        // The default aspect is the first natal aspect in single-chart mode and the first transit
        // aspect in dual-chart mode. If the list is empty, the IndexOutOfBoundsException is logged
        // and aspect stays null.
        if (aspect == null) {
            if (!isDualchart) {
                try {
                    final Aspect a = ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().getAspect(0);
                    if (a != null)
                        aspect = a;
                }
                catch (IndexOutOfBoundsException e) {
                    Log.w(tag, "unable to get aspect from ZodiaCompute");
                }
            }
            else {
                try {
                    final Aspect a = ZodiaCompute.ComputeBuilder.getBuilder(true).getTransitAspects().getAspect(0);
                    if (a != null)
                        aspect = a;
                }
                catch (IndexOutOfBoundsException e) {
                    Log.w(tag, "unable to get transit from ZodiaCompute");
                }
            }
        }

        FrameLayout frame = (FrameLayout) rootView;
        // Clears the previous case layout; each branch below inflates its own layout directly into
        // this frame.
        frame.removeAllViews();
        AstroMode.init(getContext());
        interpretation.mode = AstroMode.instance.getModeName().toLowerCase();

        if (intpType == TYPE_SIGN) {
            final ZodiaCompute.ComputeResult result = ZodiaCompute.ComputeBuilder.getBuilder(isDualchart).primaryResult;
            ArrayList<ZodiacSign> signList;
            // Only reading the signs reference happens under the result's lock; the list is then
            // used outside it.
            synchronized (result) {
                signList = result.signs;
            }
            // The planet's sign index picks both the ZodiacSign whose abbreviation becomes the
            // type key and the spinner row below.
            final ZodiacSign s = signList.get(planet.getSignIndex());
            interpretation.type = s.abbreviation();
            interpretation.planet1 = planet.getShortName();
            interpretation.planet2 = null;

            View v = getLayoutInflater().inflate(R.layout.interpretation_sign, frame);
            setupPlanetSpinner(planet, v.findViewById(R.id.planet1));

            final Planet p = planet;

            Spinner spinner = v.findViewById(R.id.sign);
            ArrayList<String> signs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.signs)));
            // Only the first 12 entries of the signs array are offered.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, signs.subList(0, 12));

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(p.getSignIndex());
            spinner.setOnItemSelectedListener(new IndexSelectedListener(this));
        }
        else if (intpType == 1) {
            // The house at the planet's house index supplies the Roman numeral stored as the type
            // key.
            final House h = ZodiaCompute.ComputeBuilder.getBuilder(isDualchart).primaryResult.getHouses().get(planet.getHouseIndex());
            interpretation.type = h.romanNumeral;
            interpretation.planet1 = planet.getShortName();
            interpretation.planet2 = null;

            View v = getLayoutInflater().inflate(R.layout.interpretation_house, frame);
            setupPlanetSpinner(planet, v.findViewById(R.id.planet1));

            final Planet p = planet;
            Spinner spinner = v.findViewById(R.id.house);
            String[] houses = getResources().getStringArray(R.array.houses);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, houses);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(p.getHouseIndex());
            spinner.setOnItemSelectedListener(new HouseSelectedListener(this));
        }
        else if (intpType == 2) {
            interpretation.type = aspect.symbol;
            interpretation.planet1 = aspect.firstPlanet.getShortName();
            interpretation.planet2 = aspect.secondPlanet.getShortName();

            View v = getLayoutInflater().inflate(R.layout.interpretation_aspect, frame);
            setupPlanetSpinner(aspect.firstPlanet, v.findViewById(R.id.planet1));
            setupPlanetSpinner(aspect.secondPlanet, v.findViewById(R.id.planet2));

            final Aspect a = aspect;
            Spinner spinner = v.findViewById(R.id.aspect);
            final int tabs[] = SubscriptionManager.getEnabledTabs(getContext());
            // Shadows the aspect field inside this branch. The local copy a keeps the field's
            // value for the loop.
            String[] aspect = new String[tabs.length];
            int selection = -1;
            for (int t : tabs) {
                aspect[t] = getResources().getStringArray(R.array.aspects)[t];
                // selection ends as the enabled tab equal to the aspect's type, or stays -1 when
                // no enabled tab matches.
                selection = a.type == t ? t: selection;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<> (
                getContext(),
                android.R.layout.simple_spinner_item,
                aspect
            );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(selection);
            spinner.setOnItemSelectedListener(new ZodiacSelectedListener(this, aspect));
        }
    }

    /**
     * Fills a spinner with the names of the enabled planets only, so a spinner position is an
     * index into planets and not a planet number.
     */
    public final void setupPlanetSpinner(final Planet p, Spinner spinner)
    {
        int selection = -1;
        final int planets[] = SubscriptionManager.getEnabledTabsFor(getContext(), false);
        String[] planet = new String[planets.length];

        for (int i = 0; i < planets.length; ++i) {
            planet[i]  = new Planet(planets[i], requireContext(), false).name;
            // Example: enabled numbers {0, 1, 4} and p numbered 4 give selection 2. A null p or an
            // unlisted number leaves -1.
            selection = p != null && p.getNumber() == planets[i] ? i: selection;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, planet);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The same listener serves both spinners. The view id decides whether the first or
                // second planet of the key changes.
                if (spinner.getId() == R.id.planet1) {
                    // Position i maps back through planets[i] to the planet number before the
                    // short name is taken.
                    interpretation.planet1 = new Planet(planets[i], requireContext(), false).getShortName();
                }
                else if (spinner.getId() == R.id.planet2) {
                    interpretation.planet2 = new Planet(planets[i], requireContext(), false).getShortName();
                }
                commitInterpretation(InterpretationSelectFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }


    @Override @Nullable
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // Order matters here: interpretation and rootView must exist before updateContent, which
        // writes to the first and casts the second to FrameLayout.
        setHasOptionsMenu(true);
        interpretation = new Interpretation();
        rootView = inflater.inflate(R.layout.fragment_interpretation_select, container, false);
        updateContent();

        return rootView;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, intpType stays 0 (sign) and planet stays null, so updateContent falls
        // back to its defaults.
        Bundle args = getArguments();
        if (args != null) {
            intpType = args.getInt("intpType");

            if (intpType == 2) {
                aspect = (Aspect) getArguments().getSerializable("aspect");
            }
            else {
                planet = (Planet) getArguments().getSerializable("planet");
                // Swaps the deserialized planet for the matching one in the natal chart's planet
                // list, then tries the dual-chart list. If neither list finds it, the deserialized
                // planet is kept.
                Planet p = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true).findPlanet(planet);
                if (p != null) {
                    planet = p;
                }
                else {
                    p = ZodiaCompute.ComputeBuilder.getBuilder(true).getPlanets(true).findPlanet(planet);
                    if (p != null)
                        planet = p;
                }
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.interpretation_menu, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        MenuItem item = menu.findItem(R.id.menu_intp_type);
        Menu submenu = item.getSubMenu();
        for (int i = 0; i < submenu.size(); ++i) {
            item = submenu.getItem(i);
            // Hides only the submenu entry for the case already shown. For example, with intpType
            // 1 the house entry is hidden and sign and aspect stay visible.
            boolean show = (intpType != 1 || item.getItemId() != R.id.house)
                    && (intpType != 2 || item.getItemId() != R.id.aspect)
                    && (intpType != TYPE_SIGN   || item.getItemId() != R.id.sign);
            item.setVisible(show);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Each case entry sets the new type and rebuilds the content. Unknown items return false
        // so other handlers can still take them.
        if (item.getItemId() == R.id.house) {
            intpType = 1;
            updateContent();
            return true;
        }
        else if (item.getItemId() == R.id.sign) {
            intpType = TYPE_SIGN;
            updateContent();
            return true;
        }
        else if (item.getItemId() == R.id.aspect) {
            intpType = 2;
            updateContent();
            return true;
        }
        return false;
    }
}
