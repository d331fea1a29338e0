/*
 * Builds one detail card for a Planet inside the shared detail_section layout; setSectionType
 * picks the content and refresh fills in its data. setSectionType inflates planet_main_view,
 * detaches the child views it needs, moves them into the card's content container and then calls
 * refresh. refresh reads the fields set there (rulerText, rulesView, aspectsText, aspectsAdapter),
 * so it only works after setSectionType. The aspects text is built as HTML from the natal or
 * transit aspects, depending on AstroMode. The settings type writes color and size edits straight
 * into the Planet and records them for hasChanges.
 */
package app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AstroMode;
import yuku.ambilwarna.AmbilWarnaDialog;
import app.interpretation.InterpretationListAdapter;
import app.listeners.SaveClickListener;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import java.util.AbstractCollection;

import yuku.ambilwarna.widget.AmbilWarnaPrefWidgetView;

public final class PlanetDetailSection extends SectionView {

    /**
     * Read by every card type and written directly by the settings controls (color and size).
     */
    public Planet planet;
    
    /**
     * Content view of detail_section; each setSectionType call empties it before adding new
     * children.
     */
    public LinearLayout container;
    
    public TextView rulerText;
    public OrderedPlanetView rulesView;
    public TextView aspectsText;
    
    public TextView multiplierText;
    public InterpretationListAdapter aspectsAdapter;

    /**
     * Set true by a confirmed color pick and by releasing the size slider, and never reset in this
     * class, so hasChanges stays true once either edit happens.
     */
    public boolean colorChanged;
    public AmbilWarnaPrefWidgetView colorPicker;
    public AmbilWarnaDialog colorDialog;
    /**
     * Drives both the layout branch in setSectionType and the switch in refresh; a type outside 0,
     * 1, 2, 4 and 5 leaves an empty card.
     */
    public int sectionType;
    
    public PlanetDetailSection(final Context context, final Planet p) {
        super(context);
        planet = p;
        // Inflating with attachToRoot true adds the section layout to this view; findViewById on
        // the returned root then finds the content container.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.detail_section, this, true).findViewById(R.id.content);
    }

    @Override
    public void setSectionType(final int type) {
        sectionType = type;

        LinearLayout sectionHeader = findViewById(R.id.section_header);
        TextView sectionTitle = findViewById(R.id.section_title);
        ImageView sectionImage = findViewById(R.id.section_image);
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching so single children can be taken out of it; each taken view is
        // first removed from its root because a view that has a parent can't be added to another.
        View mainView = inflater.inflate(R.layout.planet_main_view, this, false);
        
        // Emptying the container first lets setSectionType be called again to switch type without
        // stacking old content.
        container.removeAllViews();
        
        if (sectionType == 0) {
            sectionTitle.setText("Description");
            
            TextView planetDescView = mainView.findViewById(R.id.PlanetStaticText);
            
            Resources res = getResources();
            String text = "";
            // Only the listed planet numbers have a description string; any other number leaves
            // the text empty rather than failing.
            switch (planet.getNumber()) {
                case 0:
                    text = res.getString(R.string.StaSunText);
                    break;
                case 1:
                    text = res.getString(R.string.StaMoonText);
                    break;
                case 2:
                    text = res.getString(R.string.StaMercText);
                    break;
                case 3:
                    text = res.getString(R.string.StaVenuText);
                    break;
                case 4:
                    text = res.getString(R.string.StaMarsText);
                    break;
                case 5:
                    text = res.getString(R.string.StaJupiText);
                    break;
                case 6:
                    text = res.getString(R.string.StaSatuText);
                    break;
                case 7:
                    text = res.getString(R.string.StaUranText);
                    break;
                case 8:
                    text = res.getString(R.string.StaNeptText);
                    break;
                case 9:
                    text = res.getString(R.string.StaPlutText);
                    break;
                case 70:
                    text = res.getString(R.string.StaAscText);
                    break;
                case 69:
                    text = res.getString(R.string.StaMcText);
                    break;
            }
            
            planetDescView.setText(text);
            ((ViewGroup) planetDescView.getRootView()).removeView(planetDescView);
            container.addView(planetDescView);

        } else if (sectionType == 1) {
            // The ruler text and the ordered planet view are only moved here; refresh case 1 fills
            // them.
            sectionTitle.setText(getResources().getString(R.string.rulership));
            rulerText = mainView.findViewById(R.id.PlanetRuler);
            rulesView = mainView.findViewById(R.id.PlanetRules);
            
            ((ViewGroup) rulerText.getRootView()).removeView(rulerText);
            container.addView(rulerText);
            ((ViewGroup) rulesView.getRootView()).removeView(rulesView);
            container.addView(rulesView);
            
        } else if (sectionType == 2) {
            // With mode -1 the card gets no title change and no aspects view, so aspectsText stays
            // unset; otherwise the mode indexes the aspects_title array.
            if (AstroMode.instance.getMode() != -1) {
                String[] titles = getResources().getStringArray(R.array.aspects_title);
                sectionTitle.setText(titles[AstroMode.instance.getMode()]);
    
                aspectsText = mainView.findViewById(R.id.PlanetAspects);
    
                ((ViewGroup) aspectsText.getRootView()).removeView(aspectsText);
                container.addView(aspectsText);
            }
        } else if (sectionType == 4) {
            sectionTitle.setText(getResources().getString(R.string.intp_title));

            RecyclerView list = new RecyclerView(getContext(), null);
            list.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            list.setLayoutManager(llm);

            // The builder is picked by the inherited secondary flag, and its primaryResult feeds
            // the interpretation adapter; refresh case 4 reloads the adapter's items.
            ZodiaCompute.ComputeResult result = ZodiaCompute.ComputeBuilder.getBuilder(secondary).primaryResult;

            aspectsAdapter = new InterpretationListAdapter(getContext(), result, planet, 2, 1, 0);
            list.setAdapter(aspectsAdapter);

            container.addView(list);
        } else if (sectionType == 5) {
            sectionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences));
            sectionTitle.setText(getResources().getString(R.string.menu_settings));

            // Inflated straight into container with attachToRoot true, so the returned settings
            // view is the container itself and the lookups below search it.
            View settings = inflater.inflate(R.layout.planet_detail_edit, container, true);
            CheckBox chart = settings.findViewById(R.id.CheckBoxChart);
            chart.setChecked(planet.isFlagged());
            // The checkbox starts from planet.isFlagged(); changes go to
            // PlanetSectionCheckListener along with this section.
            chart.setOnCheckedChangeListener(new PlanetSectionCheckListener(this));

            colorPicker = settings.findViewById(R.id.ambilWarnaPrefWidgetView);
            // Swatch clicks go to SaveClickListener with argument 1 and this section; colorDialog
            // is built right after and exists only on a type 5 card.
            colorPicker.setOnClickListener(new SaveClickListener(1, this));
            colorPicker.setBackgroundColor(planet.color);

            // Confirming writes the color into planet.color, repaints the swatch and marks the
            // card as changed; cancelling leaves everything as it was.
            colorDialog = new AmbilWarnaDialog(getContext(), planet.color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    colorChanged = true;
                    planet.color = color;
                    colorPicker.setBackgroundColor(planet.color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            });

            multiplierText = settings.findViewById(R.id.MultiplicatorValue);
            // Zero shows the "none" text, as the slider does.
            multiplierText.setText(planet.size == 0 ? getResources().getString(R.string.pref_orb_none) : "x" + planet.size);
            final SeekBar sb = settings.findViewById(R.id.seekBarMultiplicator);
            // The slider counts in tenths: a size of 1.5 sets progress 15, and progress 15 is
            // shown as "x1.5"; the int cast truncates, so 1.25 becomes 12.
            sb.setProgress((int) (planet.size * 10));
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the slider live, but planet.size is only written when the
                    // drag ends.
                    if (progress == 0) {
                        multiplierText.setText(R.string.pref_orb_none);
                    } else {
                        multiplierText.setText("x" + (float) progress / 10);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, progress is converted back (7 becomes 0.7f) and stored in
                    // planet.size, and then the builder chosen by planet.sidereal is asked for its
                    // result.
                    float value = (float) seekBar.getProgress() / 10;
                    planet.size = value;
                    colorChanged = true;

                    ZodiaCompute.ComputeBuilder.getBuilder(planet.sidereal).getResult();
                }
            });
        }

        refresh();
    }
    
    @Override
    public final void refresh() {
        // Only types 1, 2 and 4 have data to fill; types 0 and 5 are complete once setSectionType
        // returns.
        switch (sectionType) {
            case 2:
                StringBuilder sb = new StringBuilder();
    
                // Outside dual chart mode natal aspects are listed and the planet may be on either
                // side; in dual chart mode transit aspects are listed and only the second planet
                // is matched.
                boolean isNatal = !AstroMode.instance.isDualChartMode();
                
                // This card picks its builder by planet.sidereal, while the interpretation card
                // uses secondary.
                ZodiaCompute.ComputeResult result = ZodiaCompute.ComputeBuilder.getBuilder(planet.sidereal).primaryResult;
    
                if (isNatal) {
                    Resources res = getResources();
                    AbstractCollection<Aspect> asps = result.getNatalAspects();
        
                    int majAspCount = 0;
                    StringBuilder line = new StringBuilder();
                    for (Aspect asp : asps) {
                        // The aspect color is masked to its RGB bits and written as six hex digits
                        // for the HTML line, e.g. 0xFF3366CC becomes "#3366CC".
                        String color = String.format("#%06X", 0xFFFFFF & asp.getColor());
                        // Each line names the planet on the other side of the aspect, and each
                        // match counts toward majAspCount.
                        if (planet.equals(asp.firstPlanet)) {
                            line.append(res.getString(R.string.aspect_line_color, asp.label, asp.secondPlanet.name, asp.formatDeviation(), color));
                            line.append("<br>");
                            majAspCount++;
                        } else if (planet.equals(asp.secondPlanet)) {
                            line.append(res.getString(R.string.aspect_line_color, asp.label, asp.firstPlanet.name, asp.formatDeviation(), color));
                            line.append("<br>");
                            majAspCount++;
                        }
                    }
        
                    // With no match the "none" text is shown; otherwise an intro with the total
                    // aspect count and this planet's match count is put in front, e.g. 12 and 3.
                    if (line.length() <= 0) {
                        line.append(res.getString(R.string.aspect_none));
                    } else {
                        line.insert(0, res.getString(R.string.aspect_intro,
                                asps.size(), majAspCount) + "<br>");
                    }
                    
                    sb.append(line.toString());
                } else {
                    Resources res = getResources();
                    AbstractCollection<Aspect> asps = result.getTransitAspects();
        
                    int majAspCount = 0;
                    StringBuilder line = new StringBuilder();
                    for (Aspect asp : asps) {
                        String color = String.format("#%06X", 0xFFFFFF & asp.getColor());
                        // Only aspects whose second planet is this one are listed, naming the
                        // first planet; the intro still reports the size of the whole transit
                        // collection.
                        if (planet.equals(asp.secondPlanet)) {
                            line.append(res.getString(R.string.aspect_line_color, asp.label, asp.firstPlanet.name, asp.formatDeviation(), color));
                            line.append("<br>");
                            majAspCount++;
                        }
                    }
        
                    if (line.length() <= 0) {
                        line.append(res.getString(R.string.transit_none));
                    } else {
                        line.insert(0, res.getString(R.string.transit_intro,
                                asps.size(), majAspCount) + "<br>");
                    }
        
                    sb.append(line.toString());
                }
    
                // aspectsText is null when setSectionType skipped the view (mode -1), and the
                // built text is then dropped.
                if (aspectsText != null) {
                    aspectsText.setText(Html.fromHtml(sb.toString()));
                }
                break;
            case 1:
                // A ruler number outside the planets array, or a null view or value along the way,
                // ends in a warning log and leaves the card as it is.
                try {
                    String[] rulers = getResources().getStringArray(R.array.planets);
                    String ruler = rulers[planet.getSignRulerNumber()];
                    
                    rulerText.setText(getResources().getString(R.string.planet_ruler, planet.name, ruler));
                    
                    rulesView.setContainer(planet);
                    rulesView.showBadges = true;
                    // The container is set before populate, and badges are turned on; the rows
                    // come from planet.getCopies().
                    rulesView.populate(planet.getCopies(), null);
                    
                } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                    Log.w("PlanetDetailSection", "unable to get ruler of " + planet.name);
                }
                break;
            case 4:
                // aspectsAdapter exists only after setSectionType(4) has run.
                aspectsAdapter.loadItems();
                break;
        }
    }
    
    @Override
    public final void release() {
    }
    
    @Override
    public final boolean hasChanges() {
        // Reports only colorChanged, which both the color and the size edits set.
        return colorChanged;
    }
}
