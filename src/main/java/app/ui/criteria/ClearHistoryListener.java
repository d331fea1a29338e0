/*
 * Clears the search history for the current search mode. It deletes the file named SearchHistory
 * plus the mode name from the app's files directory. Only when that succeeds does it empty the
 * shared in-memory list and refresh the adapter.
 */
package app.ui.criteria;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.gui.search.SearchListActivity;

import java.io.File;

import app.filter.SearchHistory;

public final class ClearHistoryListener implements DialogInterface.OnClickListener
{
    public final SearchListActivity activity;

    public ClearHistoryListener(final SearchListActivity activity) 
    {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) 
    {
    	final SearchListActivity activity = this.activity;
    	final SearchHistory searchList = SearchListActivity.searchList;
        boolean delete;
        
    	final Context applicationContext = activity.getBaseContext();
    	// Set first, so the list key and the file name both follow the current search mode.
    	searchList.key = SearchListActivity.searchMode.getModeName();
    	
    	final String filename = new StringBuilder("SearchHistory").append(searchList.key).toString();
    	
    	// File.delete also returns false when the file is absent, which leads to the error toast.
    	delete = ( new File(applicationContext.getFilesDir(), filename) ).delete();
    	
    	if(delete)
    	{
    		searchList.clear();
    	}

        if (delete)
        {
            activity.searchAdapter.notifyDataSetChanged();
            return;
        }
        
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.search_file_error), Toast.LENGTH_LONG).show();
    }
}
