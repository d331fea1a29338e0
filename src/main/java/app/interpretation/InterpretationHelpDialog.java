/*
 * Chooses and builds the help dialog shown after a fetch. shouldShowDialog must run first: it
 * inspects the given interpretation and writes a dialog_type into the arguments, and
 * onCreateDialog builds the message and buttons from that type. Type 0 reports an error, 1 a blank
 * interpretation, 2 offers a translation into the user's language, and 3 offers to select the best
 * rated text.
 */
package app.interpretation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import com.pelnedor.astrotab.R;

import app.listeners.PreferenceDialogDismissListener;
import app.zodiac.api.Interpretation;
import app.zodiac.api.Quote;

import java.util.Locale;

public class InterpretationHelpDialog extends DialogFragment {

    /**
     * Also what getInt returns when dialog_type is absent, so a dialog shown without
     * shouldShowDialog gets the error message.
     */
    public static final int DEFAULT_DIALOG_TYPE = 0;
    /**
     * Set by the caller before shouldShowDialog; TranslateClickListener reads its entries.
     */
    public Interpretation interpretation;

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        String language = getArguments().getString("language");
        int type = getArguments().getInt("dialog_type");
        if (type == DEFAULT_DIALOG_TYPE) {
            builder.setMessage(Html.fromHtml(getString(R.string.intp_dialog_error)));
            builder.setPositiveButton(android.R.string.ok, new PreferenceDialogDismissListener(1));
        } else if (type == 1) {
            builder.setMessage(Html.fromHtml(getString(R.string.intp_dialog_empty)));
            builder.setPositiveButton(android.R.string.ok, new OkDismissListener());
        } else if (type == 2) { // translate?
            // The language code is turned into its display name and upper-cased with Locale.ROOT,
            // so the message is the same whatever the device locale.
            String languageLong = Locale.forLanguageTag(language).getDisplayLanguage().toUpperCase(Locale.ROOT);
            builder.setMessage(Html.fromHtml(getString(R.string.intp_dialog_translatable, languageLong)));
            builder.setPositiveButton(android.R.string.ok, new TranslateClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelDismissListener());
        } else if (type == 3) { // best entry chosen !
            // Type 3 is stored with the best entry's id, which a recreated dialog, without its
            // interpretation, reads back from the arguments.
            int bestId = getArguments().getInt("best_id");
            builder.setMessage(Html.fromHtml(getString(R.string.intp_dialog_best)));
            builder.setPositiveButton(android.R.string.ok, new SelectBestClickListener(this, bestId));
            builder.setNegativeButton(android.R.string.cancel, new PreferenceDialogDismissListener(1));
        }
        // Any type other than 0 to 3 yields a cancelable dialog with no message or buttons.
        return builder.create();
    }

    /**
     * Checks run in order and the first match wins. A null interpretation gives type 0, a first
     * entry with id NO_TEXT_ID gives type 1, and entries that exist only in other languages give
     * type 2. With more than one entry, a best entry other than the selected text gives type 3.
     * For example, language "de" with only "en" entries gives type 2, and an interpretation with
     * no entries gives false.
     */
    public boolean shouldShowDialog() {
        String language = getArguments().getString("language");
        final int bestId = getArguments().getInt("text_id");
        if (this.interpretation == null) {
            getArguments().putInt("dialog_type", 0);
            return true;
        } else {
            if (!interpretation.entries.isEmpty() && interpretation.entries.get(0).textId == InterpretationFragment.NO_TEXT_ID) { // empty intp?
                getArguments().putInt("dialog_type", 1);
                return true;
            } else if (interpretation.entriesByLanguage(language).isEmpty() && !interpretation.entries.isEmpty()) { //translatable?
                getArguments().putInt("dialog_type", 2);
                return true;
            } else if (interpretation.entries.size() > 1) {
                Quote bestEntry = interpretation.bestEntry();
                // Nothing is offered when the best entry is already the selected text.
                if (bestEntry != null && bestEntry.textId != bestId) { // ask for best favorite
                    getArguments().putInt("dialog_type", 3);
                    getArguments().putInt("best_id", bestEntry.textId);
                    return true;
                }
            }
            return false;
        }
    }
}
