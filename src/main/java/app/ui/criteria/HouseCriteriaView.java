/*
 * Edits one house criterion through a planet spinner, a house spinner and an inclusive/exclusive
 * radio group, each writing into the public fields planet, house and exclusive that getCriteria
 * packs into a Criteria. Planet choices come from SubscriptionManager.getEnabledTabsFor, so planet
 * spinner positions index that array. A house is the house spinner position plus one, paired with
 * the house system code from AppPreferences. Given type 3 criteria, the constructor pushes their
 * house, planet and negated flag back into the widgets.
 */
package app.ui.criteria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.billing.SubscriptionManager;
import app.filter.AppPreferences;
import app.filter.Criteria;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

public final class HouseCriteriaView extends FrameLayout {
  public final Spinner planetSpinner;
  public final Spinner houseSpinner;
  public final RadioGroup exclusiveGroup;
  public final Context context;
  /**
   * Stays null until the planet spinner reports a selection or setPlanet is called, so getCriteria
   * can receive a null planet.
   */
  public Planet planet = null;
  public House house;
  public boolean exclusive = false;

  public HouseCriteriaView(Context context, Criteria criteria) {
    super(context);
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.search_edit_dual_item, this, true);
    TextView title = findViewById(R.id.ItemTitle);
    title.setText(context.getString(R.string.search_criteria_house_title));
    TextView label1 = findViewById(R.id.ParamLabel1);
    label1.setText(context.getString(R.string.search_criteria_base));
    TextView label2 = findViewById(R.id.ParamLabel2);
    label2.setText(context.getString(R.string.search_criteria_house));

    // Enable the exclusive switch
    exclusiveGroup = findViewById(R.id.IncExcGroup);
    // ExclusiveCheckListener sets exclusive from the checked button, so setExclusive's check()
    // call flows back through it.
    exclusiveGroup.setOnCheckedChangeListener(new ExclusiveCheckListener(this));

    // Initialize the planet spinner
    final int[] planets =
        SubscriptionManager.getEnabledTabsFor(context, true);
    // names is built from the same array the listener below captures, so spinner position i always
    // maps to planets[i].
    String[] names = new String[planets.length];
    Planet item;
    for (int i = 0; i < planets.length; i++) {
      // These Planet objects are built only for their display names.
      item = new Planet(planets[i], this.context, false);
      names[i] = item.name;
    }
    ArrayAdapter<String> planetAdapter =
        new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, names);
    planetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    planetSpinner = findViewById(R.id.ParamSpinner1);
    planetSpinner.setAdapter(planetAdapter);
    planetSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public final void onItemSelected(
              AdapterView<?> parent, View view, int position, long id) {
            // A position past the end of the array maps to planet code 100 instead of raising an
            // index error.
            if (position >= planets.length) {
              planet = new Planet(100, HouseCriteriaView.this.context, false);
            }
            else {
              planet = new Planet(planets[position], HouseCriteriaView.this.context, false);
            }
          }

          @Override
          public final void onNothingSelected(AdapterView<?> parent) {}
        });

    // Initialize the House spinner
    AppPreferences preferences = AppPreferences.getInstance(this.context);
    // Starts on house 1 of the preferred system, so getCriteria has a house before any spinner
    // callback.
    house = new House(preferences.getHouseSystemCode(), 1);
    String[] houses = this.context.getResources().getStringArray(R.array.houses);
    ArrayAdapter<CharSequence> houseAdapter =
        new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, houses);
    houseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    houseSpinner = findViewById(R.id.ParamSpinner2);
    houseSpinner.setAdapter(houseAdapter);
    houseSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public final void onItemSelected(
              AdapterView<?> parent, View view, int position, long id) {
            // The house system code is read again on each selection, so a preference change is
            // picked up; position 0 gives house 1, position 4 gives house 5.
            AppPreferences preferences = AppPreferences.getInstance(HouseCriteriaView.this.context);
            house = new House(preferences.getHouseSystemCode(), position + 1);
          }

          @Override
          public final void onNothingSelected(AdapterView<?> parent) {}
        });

    // Restore the current settings, if any
    if (criteria != null) {
      // Only house criteria (type 3) are restored; other types leave the defaults set above.
      if (criteria.type == 3) {
        setHouse(criteria.house);
        setPlanet(criteria.planet);
        setExclusive(criteria.negated);
      }
    }
  }

  /**
   * Packs whatever the fields hold at call time, exclusive first.
   */
  public final Criteria getCriteria() {
    return new Criteria(exclusive, planet, house);
  }

  public final House getHouse() {
    return house;
  }

  public final Planet getPlanet() {
    return planet;
  }

  /**
   * Checking a button also fires ExclusiveCheckListener, which writes the same value back.
   */
  public final void setExclusive(boolean exclusive) {
    this.exclusive = exclusive;
    if (exclusive) {
      exclusiveGroup.check(R.id.ExclusiveButton);
    }
    else {
      exclusiveGroup.check(R.id.InclusiveButton);
    }
  }

  public final void setHouse(House house) {
    if (house == null) {
      return;
    }
    this.house = house;
    // House numbers are 1-based and positions 0-based, so house 3 selects position 2. A spinner
    // callback that follows may replace this House with one built from the current preference
    // system.
    houseSpinner.setSelection(house.mHouseNumber - 1);
  }

  public final void setPlanet(Planet planet) {
    if (planet == null) {
      return;
    }
    this.planet = planet;
    // The enabled list is fetched again and searched for the planet's number. If the number is
    // absent, the spinner keeps its position while planet still holds the given value; if it
    // appears twice, the last match wins.
    final int[] planets =
        SubscriptionManager.getEnabledTabsFor(context, true);
    for (int i = 0; i < planets.length; i++) {
      if (planets[i] == this.planet.getNumber()) {
        planetSpinner.setSelection(i);
      }
    }
  }
}
