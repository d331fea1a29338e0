/*
 * Builds an alert dialog whose title and message are chosen by the "which" argument. Most values
 * show one HTML help string. Value 5 joins the common search help with a part chosen by the
 * current mode. TYPE_CUSTOM takes the title and text from the "customTitle" and "customText"
 * arguments. newInstance does not set these, so the caller must add them to the bundle. Every
 * dialog gets an OK button with a CategoryOkListener.
 */
package ui;

import app.listeners.CategoryOkListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import com.pelnedor.astrotab.R;

import app.billing.AstroMode;

/// <summary>
/// Class implementing various GUI help dialogs.
/// </summary>
public final class HelpDialogFragment extends DialogFragment {
    public static final int TYPE_CUSTOM = 0;

    /**
     * Stores only "which"; the dialog reads it back from the arguments in onCreateDialog.
     */
    public static HelpDialogFragment newInstance(int which) {
        HelpDialogFragment frag = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putInt("which", which);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.help_title);
        
        // Stays empty for an unknown "which" value, so a value of 7, for example, shows the help
        // title with no text.
        CharSequence message = "";

        switch (getArguments().getInt("which")) {
            case TYPE_CUSTOM:
                // This replaces the help title set above; a missing "customTitle" key leaves the
                // title null.
                builder.setTitle(getArguments().getString("customTitle"));
                message = getArguments().getCharSequence("customText");
                break;

            case 2:
                // Modes 0 to 3 all show the same main help; any other mode leaves the message
                // empty.
                switch (AstroMode.instance.getMode()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        message = Html.fromHtml(getString(R.string.help_main));
                        break;
                }
                break;

            case 1:
                message = Html.fromHtml(getString(R.string.help_name_list));
                break;

            case 3:
                message = Html.fromHtml(getString(R.string.help_chart_view));
                break;

            case 4:
                message = Html.fromHtml(getString(R.string.help_page_list));
                break;

            case 5:
                StringBuilder sb = new StringBuilder(getString(R.string.help_search_common));

                // For example, mode 2 gives the common text followed by the transit text; a mode
                // outside 0–3 gives the common text alone.
                switch (AstroMode.instance.getMode()) {
                    case 0:
                        sb.append(getString(R.string.help_search_skymap));
                        break;

                    case 1:
                        sb.append(getString(R.string.help_search_natal));
                        break;

                    case 2:
                        sb.append(getString(R.string.help_search_transit));
                        break;

                    case 3:
                        sb.append(getString(R.string.help_search_synastry));
                        break;
                }
                // The joined text is parsed as HTML once, after both parts are appended.
                message = Html.fromHtml(sb.toString());
                break;
        }
        
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new CategoryOkListener(this, 1));
        return builder.create();
    }
}
