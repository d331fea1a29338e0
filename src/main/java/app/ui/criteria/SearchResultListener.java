package app.ui.criteria;

import app.filter.SearchController;

/**
 * Holds what startSearch passes in: the fragment, the shared controller and the storeOnly flag.
 */
public final class SearchResultListener implements SearchController.SearchCallback {
  public final SearchEditFragment fragment;
  public final SearchController search;
  public final boolean storeOnly;

  public SearchResultListener(SearchEditFragment fragment, SearchController search, boolean storeOnly) {
    this.fragment = fragment;
    this.search = search;
    this.storeOnly = storeOnly;
  }
}
