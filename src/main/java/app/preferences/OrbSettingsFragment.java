/*
 * A preference dialog that edits the maximum orb of each aspect, with one seek bar per row.
 * Binding the dialog stops the compute service, loads a fresh static AspectList for the transit
 * set or the other set, and shows it through OrbAdapter. Each seek bar writes its position into
 * its Aspect when the user releases it. On a positive close the list is saved to the settings
 * database and the matching compute builder is reset. Either way the compute service is started
 * again.
 */
package app.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.AspectList;
import app.names.SettingsDatabase;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

public class OrbSettingsFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    /**
     * Replaced every time onBindDialogView runs. Edits stay in memory until onDialogClosed saves them
     * with a true action.
     */
    public static AspectList orbList;
    /**
     * True when the preference key is TraOrbPreference. It chooses the list that is loaded and
     * also the one saved and reset.
     */
    public boolean isTraOrb;

    /**
     * @param paramKey key of the edited preference
     * @return A new instance of fragment OrbSettingsFragment.
     */
    public static OrbSettingsFragment newInstance(String paramKey) {
        // The key is stored under "key". onBindDialogView reads it back to choose between the
        // "TraOrbPreference" list and the other list.
        OrbSettingsFragment settingsFragment = new OrbSettingsFragment();
        Bundle args = new Bundle(1);
        args.putString("key", paramKey);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    /**
     * Reads the static orbList on every call, so it shows whatever list the latest
     * onBindDialogView loaded.
     */
    public static final class OrbAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public OrbAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public final int getCount() {
            return orbList.size();
        }

        /**
         * The position serves as both item and id. getView looks rows up in orbList, not through
         * getItem.
         */
        public final Object getItem(int i) {
            return i;
        }

        public final long getItemId(int i) {
            return i;
        }

        public final View getView(int i, View paramView, ViewGroup paramGroup) {
            OrbViewHolder holder;
            View view;
            // A recycled row reuses the holder stored in its tag, so the three findViewById
            // lookups run only for new rows.
            if (paramView == null) {
                view = this.inflater.inflate(R.layout.orbset_view, paramGroup, false);
                holder = new OrbViewHolder();
                holder.title = view.findViewById(R.id.OrbText);
                holder.value = view.findViewById(R.id.OrbValue);
                holder.seekBar = view.findViewById(R.id.OrbSeekBar);
                view.setTag(holder);
            } else {
                view = paramView;
                holder = (OrbViewHolder)paramView.getTag();
            }
            Aspect aspect = (Aspect)orbList.getAspect(i);
            // A new listener on each bind ties a recycled seek bar to this row's aspect. Without
            // it, a drag would write into the aspect the view showed before.
            holder.seekBar.setOnSeekBarChangeListener(new SeekChangeListener(holder, aspect));
            // A max orb of 0 shows the none label instead of a number, the same rule
            // onProgressChanged uses while dragging.
            if (aspect.maxOrb == 0) {
                holder.value.setText(R.string.pref_orb_none);
            } else {
                String value = String.valueOf(aspect.maxOrb);
                holder.value.setText(value);
            }
            holder.seekBar.setProgress(aspect.maxOrb);
            holder.title.setText(aspect.label);
            return view;
        }

        public static final class OrbViewHolder {
            public TextView title;
            public TextView value;
            public SeekBar seekBar;
        }

        public static final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
            public final OrbSettingsFragment.OrbAdapter.OrbViewHolder holder;
            public final Aspect aspect;

            public SeekChangeListener(OrbSettingsFragment.OrbAdapter.OrbViewHolder holder, Aspect aspect) {
                this.holder = holder;
                this.aspect = aspect;
            }

            /**
             * Only the label follows the drag. For example, sliding to 0 shows none, but the
             * aspect keeps its old value until the touch ends.
             */
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    this.holder.value.setText(R.string.pref_orb_none);
                } else {
                    String str = String.valueOf(progress);
                    this.holder.value.setText(str);
                }
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at release is stored. Positions passed while dragging never
                // reach the aspect.
                this.aspect.maxOrb = seekBar.getProgress();
            }
        }
    }

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Bundle data = this.getArguments();
        String key = data.getString("key");
        this.isTraOrb = key.equals("TraOrbPreference");

        // The compute service is stopped while orbs are edited. onDialogClosed starts it again,
        // after saving or on cancel.
        Intent it = new Intent(this.getContext(), ZodiaComputeService.class);
        this.requireContext().stopService(it);

        orbList = new AspectList(this.getContext(), this.isTraOrb);
        OrbAdapter adapter = new OrbAdapter(this.getContext());

        // Id 0 must match the id set in onCreateDialogView.
        ListView listView = view.findViewById(0);
        listView.setAdapter(adapter);
    }

    @Override
    public final View onCreateDialogView(Context context) {
        ListView listView = new ListView(context);
        // A zero cache colour hint makes the scrolling cache transparent, so the dialog background
        // shows while the list scrolls.
        listView.setCacheColorHint(0);
        listView.setId(0);
        return listView;
    }

    @Override
    public final void onDialogClosed(boolean action) {
        if (action) {
            Context context = this.getContext();
            new SettingsDatabase(context).saveAspects(orbList, this.isTraOrb);

            // Resets only the builder of the set that was edited, and only after the save.
            ZodiaCompute.ComputeBuilder.getBuilder(this.isTraOrb).reset();
            Intent it = new Intent(this.getContext(), ZodiaComputeService.class);
            this.requireContext().startService(it);
            it = new Intent(this.getContext(), ZodiaComputeService.class);
            this.requireContext().startService(it);
        } else {
            // On cancel nothing is saved. Edits in orbList last only until the next bind replaces
            // the list.
            this.requireContext().startService(new Intent(this.getContext(), ZodiaComputeService.class));
        }

    }
}
