/*
 * Turns a spinner choice into an aspect symbol for the select fragment's interpretation type, then
 * commits it. The position indexes the zodiacNames array given at construction, and AstroMode's
 * dual chart flag is read on each selection.
 */
package app.interpretation;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.billing.AstroMode;

import com.pelnedor.astrotab.core.zodiac.Aspect;

public final class ZodiacSelectedListener implements AdapterView.OnItemSelectedListener {
    public final InterpretationSelectFragment fragment;
    public final String[] zodiacNames;

    public ZodiacSelectedListener(InterpretationSelectFragment fragment, String[] zodiacNames) {
        this.fragment = fragment;
        this.zodiacNames = zodiacNames;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int aspectIndex, long id) {
        Context ctx = fragment.getContext();
        boolean isDualChartMode = AstroMode.instance.isDualChartMode();
        // The position must lie within zodiacNames, so the spinner must list exactly those names
        // in the same order.
        Aspect aspect = new Aspect(ctx, zodiacNames[aspectIndex], isDualChartMode);
        // The aspect's symbol, not its name, becomes the interpretation type.
        fragment.interpretation.type = aspect.symbol;
        InterpretationSelectFragment.commitInterpretation(fragment);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
