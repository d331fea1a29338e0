/*
 * Lets the user reorder, remove and add the planets shown for transit or non-transit charts in a
 * drag-sort list dialog. The data lives in the static planets list. The adapter reads it, and the
 * drop listener, remove listener and planetReceiver change it, each followed by
 * notifyDataSetChanged. onCreateDialogView builds the list with two header rows. onBindDialogView
 * loads planets from SettingsDatabase for the kind named by the "key" argument and attaches the
 * adapter. On OK, onDialogClosed saves the list and restarts the compute service with it.
 */
package app.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import app.chart.PlanetOrCompositeItemClickListener;
import com.mobeta.android.dslv.DragSortListView;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import app.data.PlanetList;
import com.mobeta.android.dslv.DragSortController;
import app.names.SettingsDatabase;

import java.util.ArrayList;

public class PlanetListFragment2 extends PreferenceDialogFragmentCompat {

    /**
     * Static, so this list and isTransit are shared by every instance and by the static adapter
     * class.
     */
    public static final PlanetList planets = new PlanetList();
    public static boolean isTransit;

    public static PlanetListFragment2 newInstance(String key) {
        PlanetListFragment2 fragment = new PlanetListFragment2();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    public PlanetListAdapter adapter;
    public DragSortListView listView;
    public Intent intent;

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Only the key "transit" selects the transit list; any other key loads the non-transit
        // one.
        isTransit = getArguments().getString("key").equals("transit");
        SettingsDatabase db = new SettingsDatabase(getContext());
        db.loadPlanets(planets, isTransit);
        adapter = new PlanetListAdapter(getContext());
        // listView already exists here because the dialog fragment calls onCreateDialogView before
        // binding.
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setAdapter(adapter);
    }


    /**
     * Moves the dragged planet by removing it and reinserting it at the target index, which refers
     * to the shortened list: [A,B,C] dragged from 0 to 2 gives [B,C,A].
     */
    public final DragSortListView.DropListener dropListener = (from, to) -> {
        if (from != to) {
            Planet dragged = (Planet) adapter.getItem(from);
            planets.remove(dragged);
            adapter.notifyDataSetChanged();
            planets.add(to, dragged);
            adapter.notifyDataSetChanged();
        }
    };

    public final DragSortListView.RemoveListener removeListener = position -> {
        //Remove the planets this one lists by number, skipping -1 entries
        Planet planet = (Planet) adapter.getItem(position);
        // A null parentNumbers is replaced by an empty list so the loop below has something to
        // iterate.
        if (planet.parentNumbers == null)
            planet.parentNumbers = new ArrayList<>();
        for (Integer parentNumber : planet.parentNumbers) {
            if (parentNumber != -1) {
                planets.remove(planets.findPlanetById(parentNumber));
                adapter.notifyDataSetChanged();
            }
        }
        //Drop this planet's number from the parent lists of influencing planets equal to it
        if (!planet.orphan) {
            for (Planet.BirthRules.BirthCondition condition : planet.birthRules.conditions) {
                for (Planet.BirthRules.BirthInfluence influence : condition.influences) {
                    if (influence.planet.equals(planet)) {
                        ArrayList<Integer> parentNumbers = influence.planet.parentNumbers;
                        // Integer.valueOf makes this remove(Object), deleting the number itself
                        // rather than the element at that index.
                        if (parentNumbers != null)
                            parentNumbers.remove(Integer.valueOf(planet.getNumber()));
                    }
                }
            }
        }
        //Remove planet from list
        planets.remove(planet);
        adapter.notifyDataSetChanged();
    };

    @Override
    public final View onCreateDialogView(Context context) {
        // The header rows take the first two list positions, ahead of the planets.
        listView = new DragSortListView(context, null);
        DragSortController manager = new DragSortController(listView);
        manager.setDragHandleId(R.id.drag_handle);
        manager.setRemoveEnabled(true);
        listView.setFloatViewManager(manager);
        listView.setOnTouchListener(manager);
        listView.setDragEnabled(true);
        listView.setCacheColorHint(0);
        //Add "add planet" item on header
        TextView headerView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.planet_display_list_add_item, listView, false);
        listView.addHeaderView(headerView, null, true);
        //Add "add composite" item on header
        TextView headerViewComposite = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.planet_display_list_add_item, listView, false);
        headerViewComposite.setText(R.string.pref_planet_add_composite_to_list);
        listView.addHeaderView(headerViewComposite, null, true);
        // Clicks on any row, headers included, go to PlanetOrCompositeItemClickListener.
        listView.setOnItemClickListener(new PlanetOrCompositeItemClickListener(1, this));

        return listView;
    }


    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Intent intent = new Intent(getContext(), ZodiaComputeService.class);
            // The compute service is stopped before the list is saved and pushed to the builder,
            // then started again so it runs with the new planets.
            requireContext().stopService(intent);
            SettingsDatabase db = new SettingsDatabase(getContext());
            db.savePlanets(planets, isTransit);
            ZodiaCompute.ComputeBuilder.getBuilder(isTransit).setPlanets(planets, false);
            requireContext().startService(intent);
        }
    }

    /**
     * Static adapter that reads the static planets list directly, so it needs no reference to the
     * fragment.
     */
    public static final class PlanetListAdapter extends BaseAdapter {

        public final LayoutInflater inflater;

        public PlanetListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return planets.size();
        }

        @Override
        public final Object getItem(int position) {
            return planets.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Item IDs are planet numbers, not positions.
            return ((Planet) getItem(position)).getNumber();
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a row is inflated and its name view cached in a ViewHolder tag
            // only when no old view is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.planet_display_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.planetName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Planet planet = (Planet) getItem(position);
            holder.nameView.setText(planet.name);
            return view;
        }


        public static final class ViewHolder {
            public TextView nameView;
        }
    }


    public final BroadcastReceiver planetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the new planet as a Serializable extra named "planet".
            Planet planet = (Planet) intent.getExtras().getSerializable("planet");
            //Add the influencing planets of a non-orphan planet to the list
            if (!planet.orphan) {
                for (Planet.BirthRules.BirthCondition condition : planet.birthRules.conditions) {
                    for (Planet.BirthRules.BirthInfluence influence : condition.influences) {
                        if (!planets.contains(influence.planet)) {
                            planets.add(influence.planet);
                        }
                    }
                }
            }
            planets.add(planet);
            adapter.notifyDataSetChanged();
        }
    };
}
