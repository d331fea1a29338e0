/*
 * Opens the colour dialog of the section it was built for on any click. kind is stored but onClick
 * never reads it, so every kind opens the same dialog.
 */
package app.billing;

import android.view.View;

import app.detail.SignDetailSection;

/**
 * Click listener on the colour swatch of a sign's settings section: opens the section's colour
 * dialog.
 */
public final class TranslateClickListener implements View.OnClickListener {

    public final SignDetailSection section;
    public final int kind;

    public TranslateClickListener(SignDetailSection section, int kind) {
        this.section = section;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        section.colorDialog.show();
    }
}
