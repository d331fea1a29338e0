package app.ui.criteria;

import app.filter.SearchController;

/**
 * Holds what startSearch passes in: the fragment, the shared controller and the display flag.
 */
public final class SearchResultListener implements SearchController.SearchCallback {
  public final SearchEditFragment fragment;
  public final SearchController search;
  public final boolean display;

  public SearchResultListener(SearchEditFragment fragment, SearchController search, boolean display) {
    this.fragment = fragment;
    this.search = search;
    this.display = display;
  }
}
