package app.listeners;

import android.content.DialogInterface;

/**
 * Generic listener for dismissing a dialog box. Just add it to DialogInterface.OnClickListener().
 *
 */

public final class DialogDismissListener implements DialogInterface.OnClickListener {

  public final int mMode;


  /**
   * Creates a new dialog dismiss listener for the given mode.
   *
   * @param mode   0 does nothing, any other value dismisses the dialog.
   */

  public DialogDismissListener (int mode) {

    mMode = mode;

  }


  /**
   * Mode 0 leaves the dialog open; every other value, including negative ones, dismisses it on any
   * button id.
   */
  @Override
  public final void onClick (DialogInterface dialog, int id) {

    switch (mMode) {

      case 0: {

        // nothing to do

      } break;

      default: {

        dialog.dismiss();

      } break;
    }
  }
}
