package app.ui.criteria;

import com.pelnedor.astrotab.gui.search.SearchListActivity;

import app.filter.SearchHistory;

public final class SearchUpdateTask implements Runnable {
  public final SearchListActivity activity;
  public final boolean display;
  public final int requestCode;
  public final int index;

  public SearchUpdateTask(SearchListActivity activity, boolean display, int requestCode, int index) {
    this.activity = activity;
    this.display = display;
    this.requestCode = requestCode;
    this.index = index;
  }

  @Override
  public void run() 
  {
	  final SearchListActivity listActivity = this.activity;
	  final boolean display = this.display;
	  final int requestCode = this.requestCode;
	  final int index = this.index;
	  final SearchHistory searchList = SearchListActivity.searchList;
	  
	  // Without display the list is just reloaded. With display, request code 1 opens index and
	  // code 0 opens the first entry. Any other code does nothing, not even a reload. The reload comes
	  // first so the opened position refers to the fresh list.
	  if(!display)
	  {
		  listActivity.reloadSearches();
	  }
	  else
	  {
		  switch (requestCode)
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
