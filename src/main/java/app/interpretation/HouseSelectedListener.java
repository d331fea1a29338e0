/*
 * Turns a house spinner choice into the interpretation type and commits it. The 0-based spinner
 * position becomes a 1-based house number in the house system chosen in preferences, and that
 * house's roman numeral is stored as the type.
 */
package app.interpretation;

import android.view.View;
import android.widget.AdapterView;

import app.filter.AppPreferences;

import com.pelnedor.astrotab.core.zodiac.House;

public final class HouseSelectedListener implements AdapterView.OnItemSelectedListener {
    public final InterpretationSelectFragment fragment;

    public HouseSelectedListener(InterpretationSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        char houseSystemCode = AppPreferences.getInstance(fragment.getContext()).getHouseSystemCode();
        // Position 0 becomes house 1 and position 11 becomes house 12, so the spinner items must
        // be listed in house order.
        House house = new House(houseSystemCode, position + 1);
        fragment.interpretation.type = house.romanNumeral;
        InterpretationSelectFragment.commitInterpretation(fragment);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
