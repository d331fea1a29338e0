/*
 * A confirmation dialog for deleting synced user data. OK starts a server delete of the user on a
 * background thread and records the positive button through ClearDataClickListener, while Cancel
 * dismisses the dialog. On a positive close, onDialogClosed empties the local names table, blanks
 * and persists the linked account, and sets user_synchronized to false.
 */
package app.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.billing.AccountSyncManager;
import app.filter.AppPreferences;
import app.names.NamesDbManager;
import com.pelnedor.astrotab.R;

public class SyncDeleteFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
        // Cancelable, so back or a tap outside closes the dialog with a negative result, and
        // nothing is cleared.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(getResources().getText(R.string.pref_sync_delete_confirm));
        dialogBuilder.setTitle(R.string.pref_sync_delete_title);
        dialogBuilder.setPositiveButton(android.R.string.ok, new ClearDataClickListener(this));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
        return dialogBuilder.create();
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clear name db
            NamesDbManager dbManager = new NamesDbManager(this.getContext());
            NamesDbManager.DbHelper ddHelper = dbManager.new DbHelper();
            SQLiteDatabase db = ddHelper.getWritableDatabase();
            // A null where clause deletes every row. The returned count is used only in the log
            // line.
            int numRecords = db.delete("names", null, null);
            Log.i("NamesDbManager", "deleted " + numRecords + "name entries");
            db.close();

            // Clear linked account details
            AccountSyncManager manager = AccountSyncManager.getInstance(this.getActivity());
            // accountName is a static field, so every user of AccountSyncManager sees it cleared.
            // accountPictureUrl belongs to this instance.
            AccountSyncManager.accountName = "";
            manager.accountPictureUrl = "";
            manager.persistAccount();

            // Report account deleted state
            AppPreferences prefs = AppPreferences.getInstance(this.getContext());
            prefs.setBooleanSetting("user_synchronized", false);

        }
    }
}
