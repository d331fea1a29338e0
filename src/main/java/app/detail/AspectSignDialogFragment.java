/*
 * Builds a single-choice dialog whose three rows describe either an aspect or a sign, taken from
 * the fragment's arguments. An "aspect" argument gives rows for its label, its category and
 * whether it is minor or major. A "sign" argument gives rows for its element, modality and
 * polarity. The first row starts checked, and the OK and Cancel buttons go to listener objects
 * that are given this fragment, on which choiceList, aspect and sign are public.
 */
package app.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.k0_2;

import app.data.ZodiacSign;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;

public class AspectSignDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Row index checked when the dialog opens; 0 is the first row.
     */
    public static final int DEFAULT_CHOICE = 0;

    public ListView choiceList;
    public Aspect aspect;
    public ZodiacSign sign;

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        this.choiceList = new ListView(this.getActivity());
        this.choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // getArguments must be non-null here; a missing "aspect" entry gives null and skips the
        // aspect rows.
        this.aspect = (Aspect) this.getArguments().getSerializable("aspect");
        if (this.aspect != null) {
            String categoryLabel = "";
            // Categories 15, 16 and 17 choose the harmonic, disharmonic and neutral strings; any
            // other value leaves that row's label empty.
            if (this.aspect.category == 15) {
                categoryLabel = getString(R.string.aspect_harmonic);
            } else if (this.aspect.category == 16) {
                categoryLabel = getString(R.string.aspect_disharmonic);
            } else if (this.aspect.category == 17) {
                categoryLabel = getString(R.string.aspect_neutral);
            }

            // Every row formats the same choice string; for example a dashed aspect puts "minor"
            // into the third row.
            String[] choices = {
                    getString(R.string.pref_aspect_dialog_choice, this.aspect.label),
                    getString(R.string.pref_aspect_dialog_choice, categoryLabel),
                    getString(R.string.pref_aspect_dialog_choice, this.aspect.isDashed() ? "minor" : "major")
            };
            this.choiceList.setAdapter(new ArrayAdapter<>(
                    this.getActivity(),
                    android.R.layout.simple_list_item_single_choice,
                    choices));
        }

        // If the arguments hold both entries, the second setAdapter below replaces the aspect rows
        // with the sign rows.
        this.sign = (ZodiacSign) this.getArguments().getSerializable("sign");
        if (this.sign != null) {
            String element = "";
            // sign.code is compared with the first four entries of k0_2.w in order; the first
            // equal one picks the element string, and no match leaves it empty.
            if (this.sign.code.equals(k0_2.w[0])) {
                element = getString(R.string.sign_fire);
            } else if (this.sign.code.equals(k0_2.w[1])) {
                element = getString(R.string.sign_earth);
            } else if (this.sign.code.equals(k0_2.w[2])) {
                element = getString(R.string.sign_air);
            } else if (this.sign.code.equals(k0_2.w[3])) {
                element = getString(R.string.sign_water);
            }

            String modality = "";
            // Modality and polarity are found the same way, from label against k0_2.x and from
            // description against k0_2.y.
            if (this.sign.label.equals(k0_2.x[0])) {
                modality = getString(R.string.sign_cardinal);
            } else if (this.sign.label.equals(k0_2.x[1])) {
                modality = getString(R.string.sign_fixed);
            } else if (this.sign.label.equals(k0_2.x[2])) {
                modality = getString(R.string.sign_mutable);
            }

            String polarity = "";
            if (this.sign.description.equals(k0_2.y[0])) {
                polarity = getString(R.string.sign_positif);
            } else if (this.sign.description.equals(k0_2.y[1])) {
                polarity = getString(R.string.sign_negatif);
            }

            String[] choices = {
                    getString(R.string.pref_sign_dialog_choice, element),
                    getString(R.string.pref_sign_dialog_choice, modality),
                    getString(R.string.pref_sign_dialog_choice, polarity),
            };

            this.choiceList.setAdapter(new ArrayAdapter<>(
                    this.getActivity(),
                    android.R.layout.simple_list_item_single_choice,
                    choices));
        }
        // Checks the first row of whichever adapter was set last.
        this.choiceList.setItemChecked(AspectSignDialogFragment.DEFAULT_CHOICE, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(this.choiceList);
        // The aspect title is used for the sign rows as well.
        builder.setTitle(getString(R.string.pref_aspect_dialog_title));
        builder.setPositiveButton(android.R.string.ok, new AspectDialogClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0));
        return builder.create();
    }
}
