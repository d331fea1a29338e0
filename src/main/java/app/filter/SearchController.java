/*
 * Holds the shared state of a chart search in static fields: the Criteria entries, the Criterion
 * objects that test them, and the cursor and range that results are saved with. A new
 * SearchSession empties both lists. SearchTask fills defaultCursor and then calls finishSearch,
 * which saves the search to the history, posts a UI update, resets both compute builders and
 * starts the compute service again. collectPlanets gives a builder the planets the criteria need.
 * saveSearch stores a snapshot of the entries under the given name, or under a label built from
 * the criteria.
 */
package app.filter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.search.SearchListActivity;

import java.util.ArrayList;

import app.billing.AstroMode;

import app.data.EventList;
import app.data.NameList;
import app.data.PlanetList;

import app.ui.criteria.SearchEditFragment;
import app.ui.criteria.SearchResultListener;
import app.ui.criteria.SearchUpdateTask;

public final class SearchController {

	public static final class SearchSession {

		public Context context;
		public int searchType = -1;

		public SearchSession(Context context) {
	        this.context = context;
	    	// A new session starts a fresh search by emptying the shared criteria and entries
	    	// lists.
	    	SearchController.criteria.clear();
	    	entries.clear();
	    }

	}

	public static interface SearchCallback {}

    /**
     * Criteria of the current search; SearchTask and collectPlanets read it, and saveSearch copies
     * it into each snapshot.
     */
    public static final ArrayList<Criteria>
			entries = new ArrayList<Criteria>();
    public static final ArrayList<Criterion>
			criteria = new ArrayList<Criterion>();

    public static final NameList defaultRange = new NameList();
    /**
     * Receives the intervals found by SearchTask and is attached to the snapshot when mode is 1.
     */
    public static final EventList defaultCursor = new EventList();

    public static final String TAG = SearchController.class.getSimpleName();

    /**
     * finishSearch does nothing while this is null and otherwise casts it to SearchResultListener.
     */
    public static SearchCallback listener = null;
	public static SearchController instance = null;

	public SearchSession session;
	public ProgressDialog progressDialog;
	public AstroMode settings = AstroMode.instance;

	public int mode;

	public static SearchHistory history = new SearchHistory();

	public static SearchController getInstance(){
		if (instance == null) {
			instance = new SearchController();
		}
		return instance;
	}

	public static void finishSearch(){
		if (listener != null) {

			final SearchResultListener event = (SearchResultListener)
					listener;
			final SearchEditFragment fragment = event.fragment;
			final SearchController search = event.search;
			final boolean display = event.display;
			final String searchName = fragment.searchNameEdit.getText().toString();
			// Request code 0 adds the search at the top of the history; any other code overwrites
			// the entry at the fragment's item position.
			if (fragment.requestCode == 0){
				search.saveSearch(searchName, -1);
			}else{
				search.saveSearch(searchName, fragment.searchItemPosition);
			}
			SearchListActivity activity = ((SearchListActivity) fragment.requireActivity());
			activity.runOnUiThread(new SearchUpdateTask(activity, display, fragment.requestCode, fragment.searchItemPosition));

			// Both the primary and the secondary builder are reset before the compute service is
			// started again with the speed extra set to 1.
			ZodiaCompute.ComputeBuilder.getBuilder(true).reset();
			ZodiaCompute.ComputeBuilder.getBuilder(false).reset();
			Intent serviceIntent = new Intent(fragment.getContext(), ZodiaComputeService.class);

			serviceIntent.putExtra("com.pelnedor.AstroTab.services.SpeedExtra", 1);
	        fragment.requireContext().startService(serviceIntent);
			fragment.dismiss();
		}
	}

	/**
	 * Sorts the planets of aspect criteria (type 2) and of house or sign criteria (types 3 and 4)
	 * into a primary and a secondary list. In dual chart mode the second aspect planet and the
	 * type 3 and 4 planets go to the secondary list. Planet number 100 sets the found flag of the
	 * list it would join, and setPlanets is skipped for a list whose flag is set.
	 */
	public final void collectPlanets(ZodiaCompute.ComputeBuilder builder){
        PlanetList listPrimary = new PlanetList();
        PlanetList listSecondary = new PlanetList();
        boolean ascFound1 = false;
        boolean ascFound2 = false;
        for (final Criteria r : entries) {
            if (r.type == 2) {
                if (r.aspect.firstPlanet != null) {
                    if (r.aspect.firstPlanet.getNumber() == 100) { ascFound1 = true; }
                    listPrimary.add(r.aspect.firstPlanet);
                }
                if (r.aspect.secondPlanet != null) {
					if (settings.isDualChartMode()) {
						if (r.aspect.secondPlanet.getNumber() == 100) {
							ascFound2 = true;
						}
						listSecondary.add(r.aspect.secondPlanet);
					}else {
						if (r.aspect.secondPlanet.getNumber() == 100) {
							ascFound1 = true;
						}
						listPrimary.add(r.aspect.secondPlanet);
					}
                }
            }
            else if (r.type == 3 || r.type == 4) {
                if (r.planet != null) {
					if (settings.isDualChartMode()) {
						if (r.planet.getNumber() == 100) {
							ascFound2 = true;
						}
						listSecondary.add(r.planet);
					} else {
						if (r.planet.getNumber() == 100) {
							ascFound1 = true;
						}
						listPrimary.add(r.planet);
					}
                }
            }
        }
		// In dual chart mode the builder's secondary flag chooses its list; a secondary builder
		// gets listSecondary unless one of those planets has number 100.
		if (settings.isDualChartMode()) {
			if (builder.secondary) {
				if (!ascFound2) {
					builder.setPlanets(listSecondary, true);
					Log.d(TAG, "search secondary list" + listSecondary);
				}
			}else {
				if (!ascFound1) {
					builder.setPlanets(listPrimary, true);
					Log.d(TAG, "search primary list " + listPrimary);
				}
			}
		}else {
			if (!ascFound1) {
				builder.setPlanets(listPrimary, true);
				Log.d(TAG, "search primary list " + listPrimary);
			}
		}
	}

	public final void saveSearch(String searchName, int listPos){
		SearchSnapshot snapshot = new SearchSnapshot(mode, entries);
		// Mode 1 attaches the results found by SearchTask, and mode 0 attaches the default range.
		if (mode == 1) {
            snapshot.setCursor(defaultCursor);
        }else if (mode == 0) {
            snapshot.setRange(defaultRange);
        }
		// Without a name, the label comes from the criteria at index 1, so entries must hold at
		// least two items here or get(1) throws. The label uses the planet, house, sign or aspect
		// text chosen by type, and any other type gets the text gender.
		if (searchName.equals("")) {
			Resources resources = session.context.getResources();
			StringBuilder builder;
			Criteria criteria1 = snapshot.criteria.get(1);
			switch (criteria1.type) {
			case 3:
				builder = new StringBuilder();
				builder.append(resources.getString(R.string.search_house_entry, criteria1.planet.name,
						criteria1.house.romanNumeral));
				break;
			case 4:
				builder = new StringBuilder();
				builder.append(resources.getString(R.string.search_sign_entry, criteria1.planet.name,
						criteria1.sign.name));
				break;
			case 2:
				// Aspect labels use the transit wording in dual chart mode and the natal wording
				// otherwise.
				AstroMode instance = AstroMode.instance;
				if (!(instance.isDualChartMode())) {
					builder = new StringBuilder();
					builder.append(resources.getString(R.string.search_aspect_natal_entry, criteria1.aspect.firstPlanet.name,
							criteria1.aspect.label, criteria1.aspect.secondPlanet.name));
				} else {
					builder = new StringBuilder();
					builder.append(resources.getString(R.string.search_aspect_transit_entry,
							criteria1.aspect.firstPlanet.name, criteria1.aspect.label,
							criteria1.aspect.secondPlanet.name));
				}
				break;
			default:
				builder = new StringBuilder();
				builder.append("gender");
				break;
			case 5:
				builder = new StringBuilder();
				builder.append(resources.getString(R.string.search_planet_groups_entry,
						resources.getStringArray(R.array.planet_groups)[0]));
				break;

			}
			snapshot.text = builder.toString();
		}else {
			snapshot.text = searchName;
		}
		// Reloading the current mode's file first means the saved file holds that mode's earlier
		// entries plus this snapshot, inserted at the front for -1 or replacing the entry at
		// listPos.
		history.load(session.context, settings.getModeName());
        if (listPos == -1) {
            history.add(0, snapshot);
        }else {
            history.set(listPos, snapshot);
        }
		history.save(session.context, settings.getModeName());
	}
}
