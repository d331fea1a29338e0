/*
 * Starts a translation into the InterpretationFragment's language, in one of two ways. From the
 * help dialog it translates the first entry after sorting by rating. From a text page's button it
 * translates that page's text. In both cases the language goes first and the text second, as
 * GoogleTranslateTask expects.
 */
package app.interpretation;

import android.content.DialogInterface;
import android.view.View;

import app.zodiac.api.EntryRatingComparator;
import app.zodiac.api.Quote;

import java.util.ArrayList;
import java.util.Collections;

public final class TranslateClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    public final InterpretationHelpDialog fragment;
    public InterpretationTextFragment page;

    public TranslateClickListener(InterpretationHelpDialog fragment) {
        this.fragment = fragment;
    }

    // The translate button of a text page: its text goes to the language preference.
    public TranslateClickListener(int action, InterpretationTextFragment page) {
        this.fragment = null;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The page must be a child of an InterpretationFragment for this cast to hold.
        InterpretationFragment interpretationFragment = (InterpretationFragment) page.getParentFragment();
        interpretationFragment.new GoogleTranslateTask().execute(interpretationFragment.language, page.interpretation.text);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InterpretationFragment interpretationFragment = (InterpretationFragment) fragment.getParentFragment();
        // This is the list the dialog was given, which the fetch task also set as the fragment's
        // interpretation, so the sort reorders the pager's entries in place.
        ArrayList<Quote> entries = fragment.interpretation.entries;
        Collections.sort(entries, new EntryRatingComparator());
        // The entries are not empty here, because the dialog offers translation only when some
        // exist.
        Quote bestText = entries.get(0);
        //call translate task (retrieve from google); parameters: language code, text to translate
        interpretationFragment.new GoogleTranslateTask().execute(interpretationFragment.language, bestText.text);
        dialog.dismiss();
    }
}
