/*
 * Sets the select fragment's interpretation type from a spinner position, by way of a ZodiacSign
 * built from that position, and then has the select fragment commit the interpretation.
 */
package app.interpretation;

import android.view.View;
import android.widget.AdapterView;

import app.data.ZodiacSign;

/**
 * commit a new interpretation when some spinner selected
 */
public final class IndexSelectedListener implements AdapterView.OnItemSelectedListener {
    public final InterpretationSelectFragment fragment;

    public IndexSelectedListener(InterpretationSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        // The spinner index is passed straight to ZodiacSign, so the item order must match its
        // indexing; the sign's abbreviation becomes the type key.
        fragment.interpretation.type = new ZodiacSign(index, fragment.getContext(), false).abbreviation();
        InterpretationSelectFragment.commitInterpretation(fragment);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
