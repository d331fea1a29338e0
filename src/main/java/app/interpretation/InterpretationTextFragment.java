/*
 * Edits one Quote of the parent InterpretationFragment's interpretation. onCreate picks the quote
 * by the "index" argument and marks whether it is the selected default text; onCreateView binds
 * each widget to a field of that quote. Text and positivity edits also mark the parent unsaved and
 * enable its store button; the translate and set-default buttons hand off to click handlers with
 * codes 0 and 1.
 */
package app.interpretation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.billing.ViewClickHandler;
import app.filter.AppPreferences;
import app.zodiac.api.Quote;

import com.pelnedor.astrotab.R;

import java.util.Locale;

// Interpreations contain a bundle of quotes separated for languages
public class InterpretationTextFragment
        extends Fragment
{
    /**
     * Editor for one quote of the parent's interpretation: text, source, category, positivity
     * and rating.
     */
    public Button      translateButton;
    public Spinner     categorySpinner;
    public RatingBar   ratingBar;
    public SeekBar     positivitySeekBar;
    public EditText    textInput;
    public EditText    sourceInput;
    public Button      setDefaultButton;
    public TextView    countView;

    /**
     * The quote being edited. Listeners below write straight into it and never into a copy.
     */
    public Quote interpretation;
    public boolean isDefaultText;

    /**
     * Static, so all instances share it. Every onCreate overwrites it with the intp_text_length
     * resource value.
     */
    public static int intpTextLength = 2000;

    @Override
    public final void onCreate(@Nullable Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Missing arguments fall back to index 1 and selected text id 0.
        final int index = getArguments() != null ? getArguments().getInt("index") : 1;
        final int selectedText = getArguments() != null ? getArguments().getInt("selectedText") : 0;

        InterpretationFragment parent = ((InterpretationFragment)getParentFragment());
        // index counts into all entries when showAllInterpretations is set, otherwise into the
        // entries filtered by the parent's language. The two lists number quotes differently.
        interpretation = parent.showAllInterpretations
                ? parent.interpretation.entries.get(index)
                : parent.interpretation.entriesByLanguage(parent.language).get(index);
        // isDefaultText marks this quote as the one the "selectedText" argument points at. It
        // later keeps the set-default button disabled.
        isDefaultText = interpretation.textId == selectedText;
        intpTextLength = getResources().getInteger(R.integer.intp_text_length);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance)
    {
        View v = inflater.inflate(R.layout.interpretation_text_view,container, false);

        translateButton = v.findViewById(R.id.translate);
        categorySpinner = v.findViewById(R.id.category);
        positivitySeekBar = v.findViewById(R.id.positivity);
        textInput = v.findViewById(R.id.intpText);
        countView = v.findViewById(R.id.intpTextCount);
        setDefaultButton = v.findViewById(R.id.setDefaultButton);
        sourceInput = v.findViewById(R.id.source);
        ratingBar = v.findViewById(R.id.text_rating);

        String syncLanguage = AppPreferences.getInstance(getContext()).getStringSetting("SyncIntpLanguage");
        String syncLanguageName = Locale.forLanguageTag(syncLanguage).getDisplayLanguage();
        translateButton.setText(getString(R.string.translate, syncLanguageName));
        // Translation is offered only for non-empty text in a language other than the sync target.
        // For example, a "de" quote with sync language "en" enables the button.
        translateButton.setEnabled(!interpretation.text.isEmpty() && !interpretation.language.equals(syncLanguage));
        translateButton.setOnClickListener(new TranslateClickListener(0, this));

        final String[] category =  getResources().getStringArray(R.array.intp_category);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, category);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setSelection(interpretation.category);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                interpretation.category = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // The bar is centered on zero positivity: with max 10, positivity -2 shows progress 3, and
        // the listener maps 3 back to 3 - 5 = -2.
        positivitySeekBar.setProgress(interpretation.positivity + positivitySeekBar.getMax() / 2);
        positivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                interpretation.positivity = i - positivitySeekBar.getMax() / 2;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A finished drag, like a text edit, marks the parent as changed
                // (saved false) and enables storing.
                final InterpretationFragment parent = ((InterpretationFragment)getParentFragment());
                parent.saved = false;
                parent.storeButton.setEnabled(true);
            }
        });

        textInput.setText(interpretation.text);
        // Shows used characters against the limit, for example "120/2000".
        countView.setText(String.format(Locale.getDefault(), "%d/" + intpTextLength, interpretation.text.length()));
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter updates on every change. The quote text and the parent's saved flag
                // are only touched in afterTextChanged.
                countView.setText(String.format(Locale.getDefault(), "%d/" + intpTextLength, s.length()));
            }
            @Override
            public void afterTextChanged(Editable editable) {
                interpretation.text = editable.toString();
                final InterpretationFragment parent = ((InterpretationFragment)getParentFragment());
                parent.saved = false;
                parent.storeButton.setEnabled(true);
            }
        });

        int maxRating = 0;
        InterpretationFragment parent = ((InterpretationFragment)getParentFragment());
        // The highest rating is taken over all entries, not only this language's, so stars are
        // relative to the best quote overall.
        for (Quote q : parent.interpretation.entries) {
            maxRating = Math.max(maxRating, q.rating);
        }
        // Scales the rating to five stars: a rating of 4 against a maximum of 8 gives 2.5.
        ratingBar.setRating((float) interpretation.rating / maxRating * 5f);

        sourceInput.setText(interpretation.source);
        sourceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                interpretation.source = editable.toString();
                // Editing the source re-enables setting a stored text as default, even when it
                // already is.
                setDefaultButton.setEnabled(interpretation.textId != 0);
            }
        });

        // Setting a default needs a stored text (nonzero textId) that is not already the default.
        setDefaultButton.setEnabled(interpretation.textId != 0 && !isDefaultText);
        setDefaultButton.setOnClickListener(new ViewClickHandler(1, this));

        return v;
    }
}
