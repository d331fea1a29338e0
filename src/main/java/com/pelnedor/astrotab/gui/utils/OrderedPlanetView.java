/*
 * Lays out the planets that belong to a container object: a House, ZodiacSign, Aspect, AspectList
 * or Planet. populate first picks planets into the view's own list, sorting them for houses and
 * signs. It then adds a plural heading, but only in vertical orientation with at least one planet.
 * Last, it adds each planet as a bare image when horizontal, or as an inflated item with aspect
 * text when vertical. If showBadges is on, a planet's entry also gets a badge with its aspect
 * count, coloured by the average of its aspect colours. setContainer must come before populate.
 */
package com.pelnedor.astrotab.gui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

import app.billing.AstroMode;
import app.billing.DisplayHelper;
import app.data.AspectList;
import app.data.PlanetList;
import app.data.ZodiacSign;
import ui.BadgeView;

public class OrderedPlanetView extends LinearLayout {

	/**
	 * Only its runtime type and a few fields are read; a value of any other type selects no
	 * planets.
	 */
	public Object container;
	public boolean showBadges;
	/**
	 * Reused on each populate call, which clears it first.
	 */
	public PlanetList planets = new PlanetList();

	public OrderedPlanetView(Context context, AttributeSet attribs) {
		super(context, attribs);
	}

	public void setContainer(Object container) {
		this.container = container;
	}

	/**
	 * Appends without clearing, so an AspectList can add the same planet once per aspect that
	 * names it. Without synastry, both planets come from mainList. With synastry, the first planet
	 * comes from mainList and the second from secondaryList, which is skipped when null.
	 */
	public final void collectPlanets(Aspect aspect, PlanetList mainList, PlanetList secondaryList) {
		if (!aspect.synastry) {
			for (Planet planet : mainList) {
				if (planet.equals(aspect.firstPlanet) || planet.equals(aspect.secondPlanet)) {
					planets.add(planet);
				}
			}
		} else {
			for (Planet planet : mainList) {
				if (planet.equals(aspect.firstPlanet)) {
					planets.add(planet);
				}
			}
			if (secondaryList != null) {
				for (Planet planet : secondaryList) {
					if (planet.equals(aspect.secondPlanet)) {
						planets.add(planet);
					}
				}
			}
		}
	}

	public final void populate(PlanetList mainPlanets, PlanetList secondaryPlanets) {
		// Only logs; with a null container no instanceof branch matches, so the view ends up
		// empty.
		if (container == null) {
			Log.e("View", "call to setContainer() must precede this");
		}

		planets.clear();
		removeAllViews();

		// first we decide which planets to show
		if (container instanceof House) {
			House house = (House) container;
			for (Planet planet : mainPlanets) {
				// planet numbers 70 and 69 are left out of house listings
				if (planet.getNumber() != 70 &&
						planet.getNumber() != 69 &&
						planet.isInHouses(house)) {
					planets.add(planet);
				}
			}
			planets.sortBy(2);

		} else if (container instanceof ZodiacSign) {
			ZodiacSign sign = (ZodiacSign) container;
			for (Planet planet : mainPlanets) {
				if (planet.isInSigns(sign)) {
					planets.add(planet);
				}
			}
			planets.sortBy(3);
		} else if (container instanceof Aspect) {
			Aspect aspect = (Aspect) container;
			collectPlanets(aspect, mainPlanets, secondaryPlanets);
		} else if (container instanceof AspectList) {
			AspectList aspects = (AspectList) container;
			for (Aspect aspect : aspects) {
				collectPlanets(aspect, mainPlanets, secondaryPlanets);
			}
		} else if (container instanceof Planet) {
			// Copied into this view's own list, so the next clear() leaves the caller's list alone.
			planets.addAll(mainPlanets);
		}

		// then we ensure the layout params fits the orientation
		removeAllViews();
		// Copies this view's own layout params; weight is zeroed and both sides use
		// sign_image_size. Only horizontal image entries use them.
		LayoutParams params = new LayoutParams(getLayoutParams());
		params.weight = 0;
		params.height = (int) getResources().getDimension(R.dimen.sign_image_size);
		params.width = (int) getResources().getDimension(R.dimen.sign_image_size);

		// then we add additional heading info
		if (getOrientation() == VERTICAL && !planets.isEmpty()) {

			TextView headingView = new TextView(getContext());
			// Stays empty for an AspectList, so the aspected plurals get an empty string as their
			// text argument.
			String item = "";

			if (container instanceof ZodiacSign) {
				item = getResources().getString(R.string.planets_inside_sign, ((ZodiacSign) container).name);
			}
			if (container instanceof House) {
				item = getResources().getString(R.string.planets_inside_house, ((House) container).romanNumeral);
			}
			if (container instanceof Aspect) {
				item = ((Aspect) container).label;
			}
			if (container instanceof Planet) {
				item = ((Planet) container).name;
			}

			int num = planets.size();

			// Cases 0 to 2 pick the same natal/transit strings; case 3 switches to the inner/outer
			// plurals. The first planet's sidereal flag chooses between each pair. Example: 3
			// planets in a sign, first not sidereal, mode 0 gives natal_planet_inside for quantity
			// 3 with arguments 3 and the sign name. Any other mode leaves the heading blank, but
			// it is still added.
			switch (AstroMode.instance.getMode()) {
			case 0:
				if (container instanceof AspectList) {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_aspected,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_aspected, num, num,
										item));
					}
				} else {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_inside,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_inside, num, num,
										item));
					}
				}
				break;
			case 1:
				if (container instanceof AspectList) {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_aspected,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_aspected, num, num,
										item));
					}
				} else {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_inside,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_inside, num, num,
										item));
					}
				}

				break;
			case 2:
				if (container instanceof AspectList) {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_aspected,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_aspected, num, num,
										item));
					}
				} else {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.natal_planet_inside,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.transit_planet_inside, num, num,
										item));
					}
				}
				
				break;
			case 3:
				if (container instanceof AspectList) {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.inner_planet_aspected,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.outer_planet_aspected, num, num,
										item));
					}
				} else {
					if (!planets.get(0).sidereal) {
						headingView.setText(getResources().getQuantityString(R.plurals.inner_planet_inside,
								num, num, item));
					} else {
						headingView.setText(getResources()
								.getQuantityString(R.plurals.outer_planet_inside, num, num,
										item));
					}
				}
				
				
				break;
			}

			// Runs after the switch, so Aspect and Planet containers override whatever the mode
			// chose.
			if (container instanceof Aspect) {
				headingView.setText(getResources().getString(R.string.planets_from_aspect, item));
			}
			if (container instanceof Planet) {
				headingView.setText(getResources().getQuantityString(R.plurals.planet_rules, num, num, item));
			}

			LinearLayout.LayoutParams headingParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			addView(headingView, headingParams);
		}

		// finally we add the planets to the layout
		for (Planet planet : planets) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(DisplayHelper.planetBitmap(getContext(), planet));

			if (getOrientation() == VERTICAL) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with this as parent but not attached, so the root gets layout params of
				// this layout's type; it is added just below.
				View rootView = inflater.inflate(R.layout.ordered_planet_item, this, false);
				FrameLayout wrapper = rootView.findViewById(R.id.imageFrame);
				wrapper.addView(imageView);
				String lines[] = DisplayHelper.aspectLines(getResources(), planet, true);
				StringBuilder builder = new StringBuilder();
				// Joins the lines with "<br>" between them but not after the last. Example:
				// ["a","b"] gives "a<br>b".
				int index = 1;
				for (String str : lines) {
					if (index < lines.length) {
						builder.append(str);
						builder.append("<br>");
					} else {
						builder.append(str);
					}
					index++;
				}
				// Only an empty array, or one holding a single empty string, falls back to the
				// aspect_none text.
				if (builder.toString().equals("")) {
					builder = new StringBuilder(getResources().getString(R.string.aspect_none));
				}

				TextView textView = rootView.findViewById(R.id.planetText);
				// Parsed as HTML so the "<br>" separators become line breaks.
				textView.setText(Html.fromHtml(builder.toString()));
				LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				addView(rootView, layoutParams);

			} else {
				addView(imageView, params);
			}

			int aspectCount = planet.getAspects().size();

			// Checking that aspectCount is above zero also keeps the averages below from dividing
			// by zero.
			if (showBadges && aspectCount > 0) {
				// The badge targets imageView, which in vertical mode sits inside the item's
				// frame.
				BadgeView badgeView = new BadgeView(getContext(), imageView);

				// Sums are longs so that many aspect colours cannot overflow while adding.
				long avgRed = 0;
				long avgGreen = 0;
				long avgBlue = 0;

				for (Aspect aspect : planet.getAspects()) {
					avgRed += Color.red(aspect.getColor());
					avgGreen += Color.green(aspect.getColor());
					avgBlue += Color.blue(aspect.getColor());
				}

				// Integer division truncates each channel. Example: red values 255 and 0 average
				// to 127.
				avgRed = (int) avgRed / aspectCount;
				avgGreen = (int) avgGreen / aspectCount;
				avgBlue = (int) avgBlue / aspectCount;

				badgeView.setBadgeBackgroundColor(Color.rgb((int) avgRed, (int) avgGreen, (int) avgBlue));
				badgeView.setText(String.valueOf(aspectCount));
				badgeView.setTextSize(getResources().getDimension(R.dimen.text_size_xsmall));
				badgeView.setTextColor(Color.WHITE);

				badgeView.show();
			}
		}
	}

}
