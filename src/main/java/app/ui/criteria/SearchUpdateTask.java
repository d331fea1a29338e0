package app.ui.criteria;

import com.pelnedor.astrotab.gui.search.SearchListActivity;

import app.filter.SearchHistory;

public final class SearchUpdateTask implements Runnable {
  public final SearchListActivity activity;
  public final boolean refresh;
  public final int mode;
  public final int index;

  public SearchUpdateTask(SearchListActivity activity, boolean refresh, int mode, int index) {
    this.activity = activity;
    this.refresh = refresh;
    this.mode = mode;
    this.index = index;
  }

  @Override
  public void run() 
  {
	  final SearchListActivity listActivity = this.activity;
	  final boolean refresh = this.refresh;
	  final int mode = this.mode;
	  final int index = this.index;
	  final SearchHistory searchList = SearchListActivity.searchList;
	  
	  // Without refresh the list is just reloaded. With refresh, mode 1 opens index and mode 0
	  // opens the first entry. Any other mode does nothing, not even a reload. The reload comes
	  // first so the opened position refers to the fresh list.
	  if(!refresh)
	  {
		  listActivity.reloadSearches();
	  }
	  else
	  {
		  switch (mode)
		  {
		      default: 
		      {
		          break;
		      }
		    
		      case 1:
		      {
		          listActivity.reloadSearches();
		          listActivity.openSearch(index);
		      }
		      break;
		    
		      case 0:
		      {
		          listActivity.reloadSearches();
		          listActivity.openSearch(0);
		      }
		  }
      }
  }
}
