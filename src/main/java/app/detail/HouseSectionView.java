/*
 * Renders one section of a house detail page, chosen by a type number: 0 shows the description
 * with the house's planets, 1 the ruling planet, 4 an interpretation list and 5 a settings
 * checkbox. setSectionType builds that section's views into the content area and then calls
 * refresh, which fills in the chart-dependent parts. The owning fragment calls refresh again on
 * service updates. dirty is set by HouseSectionCheckListener and is what hasChanges reports.
 */
package app.detail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.PlanetList;
import app.data.ZodiacSign;
import app.interpretation.InterpretationListAdapter;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

public final class HouseSectionView extends SectionView {

    public OrderedPlanetView planetsView;

    /**
     * The house that every section reads; the settings checkbox writes its computed flag.
     */
    public House house;
    public TextView rulerText;

    public LinearLayout contentLayout;
    /**
     * Any type other than 0, 1, 4 or 5 builds no content, and refresh does nothing for it.
     */
    public int sectionType;
    /**
     * Set when the settings checkbox changes; nothing here resets it.
     */
    public boolean dirty;

    public InterpretationListAdapter interpretationAdapter;

    public HouseSectionView(final Context context, final House info) {
        super(context);

        this.house = info;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated straight into this frame; its content child receives each section's views, and
        // setSectionType sets its title and image views.
        View frame = layoutInflater.inflate(R.layout.detail_section, this, true);
        this.contentLayout = frame.findViewById(R.id.content);
    }

    @Override
    public void release() {

    }

    @Override
    public boolean hasChanges() {
        return this.dirty;
    }

    @Override
    public void refresh() {
        // The builder is chosen by secondary, so setSecondary must come before setSectionType.
        if (this.sectionType == 0) {
            PlanetList planets = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary).getPlanets(true);
            this.planetsView.populate(planets, null);
        } else if (this.sectionType == 1) {
            String[] planetNames = getResources().getStringArray(R.array.planets);
            // The sign comes from the whole part of the house's fraction, so 3.7 gives sign 3, and
            // its rulerIndex picks the name from the planets array.
            ZodiacSign sign = new ZodiacSign((int) Math.floor(this.house.fraction), null, false);
            String ruler = planetNames[sign.rulerIndex()];

            // The string is filled with the house's roman numeral and the ruler's name.
            this.rulerText.setText(getContext().getString(R.string.house_ruler, this.house.romanNumeral, ruler));
        } else if (this.sectionType == 4) {
            this.interpretationAdapter.loadItems();
        }
    }

    @Override
    public void setSectionType(int type) {
        this.sectionType = type;

        TextView title = findViewById(R.id.section_title);
        ImageView image = findViewById(R.id.section_image);

        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        // Inflated without attaching; each needed view is taken out of this frame below.
        View frame = layoutInflater.inflate(R.layout.house_detail_view, this, false);
        // Clears any earlier section content, so calling this again replaces it.
        this.contentLayout.removeAllViews();

        if (this.sectionType == 0) {
            title.setText("Description");

            TextView houseMeaning = frame.findViewById(R.id.HouseMeaning);
            // House numbers count from 1 and the arrays from 0, so house 1 reads entry 0.
            houseMeaning.setText(this.getResources().getStringArray(R.array.HouseTitle)[this.house.mHouseNumber - 1]);
            ((ViewGroup) houseMeaning.getRootView()).removeView(houseMeaning);
            // Each view is removed from the inflated frame first, because a view can have only one
            // parent.
            this.contentLayout.addView(houseMeaning);

            TextView houseDesc = frame.findViewById(R.id.HouseStaticText);
            houseDesc.setText(this.getResources().getStringArray(R.array.HouseStaticDesc)[this.house.mHouseNumber - 1]);
            ((ViewGroup) houseDesc.getRootView()).removeView(houseDesc);
            this.contentLayout.addView(houseDesc);

            this.planetsView = frame.findViewById(R.id.orderedPlanetView);
            // Badges are turned on here; the planets themselves are filled in by refresh.
            this.planetsView.setContainer(this.house);
            this.planetsView.showBadges = true;
            ((ViewGroup) this.planetsView.getRootView()).removeView(this.planetsView);
            this.contentLayout.addView(this.planetsView);
        } else if (this.sectionType == 1) {
            title.setText(this.getResources().getString(R.string.rulership));

            this.rulerText = frame.findViewById(R.id.HouseRuler);
            ((ViewGroup) this.rulerText.getRootView()).removeView(this.rulerText);
            this.contentLayout.addView(this.rulerText);
        } else if (this.sectionType == 5) {
            image.setImageBitmap(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences));
            title.setText(this.getResources().getString(R.string.menu_settings));

            LinearLayout layout = frame.findViewById(R.id.houseSetting);
            CheckBox check = layout.findViewById(R.id.CheckBoxHighlight);

            // The box is set before the listener is attached, so the initial state does not mark
            // the section dirty.
            check.setChecked(this.house.computed);
            check.setOnCheckedChangeListener(new HouseSectionCheckListener(this));

            ((ViewGroup) layout.getRootView()).removeView(layout);
            this.contentLayout.addView(layout);
        } else if (this.sectionType == 4) {
            title.setText(this.getResources().getString(R.string.intp_title));

            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            RecyclerView recyclerView = new RecyclerView(this.getContext(), null);
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the primaryResult of the builder chosen by secondary, and loadItems
            // in refresh fills it.
            ZodiaCompute.ComputeResult result = ZodiaCompute.ComputeBuilder.getBuilder(this.secondary).primaryResult;
            this.interpretationAdapter = new InterpretationListAdapter(this.getContext(), result, this.house, new int[]{1});
            recyclerView.setAdapter(this.interpretationAdapter);

            this.contentLayout.addView(recyclerView);
        }

        // Fills the new views at once, for example the ruler text for type 1.
        this.refresh();
    }
}
