/*
 * Closes the composite edit activity on click through finish, without running the save path in
 * ActionClickListener.
 */
package app.preferences;

import android.view.View;

import com.pelnedor.astrotab.gui.preferences.EditCompositeActivity;

public final class CloseClickListener implements View.OnClickListener {

    public final EditCompositeActivity activity;


    public final void onClick(View view) {
        this.activity.finish();
    }

    public CloseClickListener(EditCompositeActivity editCompositeActivity) {
        this.activity = editCompositeActivity;
    }
}
