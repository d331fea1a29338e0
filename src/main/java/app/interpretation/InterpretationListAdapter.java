/*
 * A RecyclerView adapter that lists interpretation cards for one chosen planet, house, sign or
 * aspect. The constructor keeps whichever of those four the object is. loadItems rebuilds
 * viewTypes and the planets and aspects lists from the compute result, then refreshes the list.
 * onBindViewHolder reads the type at a position and passes the matching planet or aspect to the
 * card's setSource. The item count is the size of viewTypes, so the list stays empty until
 * loadItems runs with a non-null builder.
 */
package app.interpretation;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AspectList;
import app.data.PlanetList;
import app.data.ZodiacSign;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.io.Serializable;
import java.util.ArrayList;

public final class InterpretationListAdapter extends RecyclerView.Adapter<InterpretationListAdapter.ItemViewHolder> {
	public final ZodiaCompute.ComputeResult zodiacCompute;
	/**
	 * The card types to produce when the source is a planet, in the order given: 0 is sign, 1 is
	 * house and 2 is aspect.
	 */
	public final int[] filterTypes;
	public final PlanetList planets;
	public final AspectList aspects;
	/**
	 * One type per row; its size is the item count.
	 */
	public final ArrayList<Integer> viewTypes = new ArrayList<>();
	public Planet planet = null;
	public ZodiacSign sign = null;
	public House house = null;
	public Aspect aspect = null;
	public final Context context;

	public InterpretationListAdapter(Context context, ZodiaCompute.ComputeResult computeResult, Serializable object, int... filterTypes) {
		this.context = context;
		this.zodiacCompute = computeResult;
		this.filterTypes = filterTypes;
		this.planets = new PlanetList();
		this.aspects = new AspectList();
		// An object of none of the four types leaves every source null, so loadItems adds no rows.
		if (object instanceof Planet) {
			this.planet = (Planet) object;
		} else if (object instanceof House) {
			this.house = (House) object;
		} else if (object instanceof ZodiacSign) {
			this.sign = (ZodiacSign) object;
		} else if (object instanceof Aspect) {
			this.aspect = (Aspect) object;
		}
	}

	public static final class ItemViewHolder extends RecyclerView.ViewHolder {
		public final InterpretationItemView view;

		public ItemViewHolder(InterpretationItemView view) {
			super(view);
			this.view = view;
		}
	}


	@Override
	public final int getItemCount() {
		return this.viewTypes.size();
	}

	@Override
	public final void onBindViewHolder(InterpretationListAdapter.ItemViewHolder itemViewHolder, int i) {
		InterpretationItemView view = itemViewHolder.view;

		int type = this.viewTypes.get(i);
		// For a planet source, aspect rows take their aspect by position, while sign and house
		// rows reuse the planet itself.
		if (this.planet != null && !this.aspects.isEmpty()) {
			if (type == 2) {
				view.setSource(type, this.aspects.getAspect(i));
			} else if (type == 1 || type == 0) {
				view.setSource(type, this.planet);
			}
		} else if (this.house != null && !this.planets.isEmpty()) {
			// For house and sign sources, loadItems adds exactly one planet per row, so position i
			// indexes both planets and viewTypes.
			view.setSource(type, this.planets.get(i));
		} else if (this.sign != null && !this.planets.isEmpty()) {
			view.setSource(type, this.planets.get(i));
		} else if (this.aspect != null && !this.aspects.isEmpty()) {
			// For an aspect source, each row has one aspect entry, so the same position indexes
			// both lists.
			view.setSource(type, this.aspects.getAspect(i));
		}
	}


	@Override
	public final ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Every row uses the same card class; the card's type is set later in bind, not at
		// creation.
		InterpretationItemView view = new InterpretationItemView(context, this.zodiacCompute);
		return new ItemViewHolder(view);
	}

	public final void loadItems() {
		// Without a builder, the method returns before clearing, so the previous rows stay.
		if (this.zodiacCompute.builder == null) {
			return;
		}

		// All three lists are cleared together so that their positions stay in step when refilled.
		this.aspects.clear();
        this.viewTypes.clear();
		this.planets.clear();
		if (this.planet != null) {
			for (int i : this.filterTypes) {
				if (i == 2) {
					// Secondary charts use transit aspects and keep those whose second planet is
					// this planet. Natal charts keep aspects where this planet is on either side.
					if (this.zodiacCompute.builder.secondary) {
						for (Aspect aspect : this.zodiacCompute.getTransitAspects()) {
							if (aspect.secondPlanet.equals(this.planet)) {
								this.aspects.add(aspect);
								this.viewTypes.add(i);
							}
						}
					} else {
						for (Aspect aspect : this.zodiacCompute.getNatalAspects()) {
							if (aspect.firstPlanet.equals(this.planet) || aspect.secondPlanet.equals(this.planet)) {
								this.aspects.add(aspect);
								this.viewTypes.add(i);
							}
						}
					}
				} else if (i == 1) {
					// Planets numbered 69 or 70 get no house row.
					if (this.planet.getNumber() != 69 && this.planet.getNumber() != 70) {
						this.viewTypes.add(i);
					}
				} else if (i == 0) {
					this.viewTypes.add(i);
				}
			}
		} else if (this.house != null) {
			// Each computed planet lying in the house adds one type-1 row.
			for (Planet planet : this.zodiacCompute.getPlanets()) {
				if (planet.isInHouses(this.house)) {
					this.planets.add(planet);
					this.viewTypes.add(1);
				}
			}
		} else if (this.sign != null) {
			// Each computed planet lying in the sign adds one type-0 row.
			for (Planet planet : this.zodiacCompute.getPlanets()) {
				if (planet.isInSigns(this.sign)) {
					this.planets.add(planet);
					this.viewTypes.add(0);
				}
			}
		} else if (this.aspect != null) {
			if (this.zodiacCompute.builder.secondary) {
				for (Aspect aspect : this.zodiacCompute.getTransitAspects()) {
					// Each matching aspect in the list adds the chosen aspect itself. For example,
					// one equal aspect in the list gives one row, and two give two rows.
					if (aspect.equals(this.aspect)) {
						this.aspects.add(this.aspect);
						this.viewTypes.add(2);
					}
				}
			} else {
				for (Aspect aspect : this.zodiacCompute.getNatalAspects()) {
					if (aspect.equals(this.aspect)) {
						this.aspects.add(this.aspect);
						this.viewTypes.add(2);
					}
				}
			}
		}

		// The whole list is refreshed, since rows may have been both removed and added.
		this.notifyDataSetChanged();
	}
}
