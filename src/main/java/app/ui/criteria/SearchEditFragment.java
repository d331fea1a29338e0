/*
 * Dialog for creating or editing a search: a scrolling list holding one criteria view per
 * Criteria, topped by an add row that opens a chooser of criteria types. onCreateView reads
 * requestCode, requestMode and SearchItemPosition from the arguments and derives searchType from
 * requestMode. It then fills the list with a default criterion, with the entries of a saved search
 * from SearchHistory, or with the list kept in the saved instance state. criteriaOf turns each
 * child view back into a Criteria for onSaveInstanceState and for startSearch, which fills
 * SearchController's static lists and runs the search on a background thread behind a progress
 * dialog.
 */
package app.ui.criteria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.billing.AstroMode;
import app.detail.DialogButtonListener;
import app.filter.AspectCriteria;
import app.filter.Criteria;
import app.filter.Criterion;
import app.filter.DateRangeCriterion;
import app.filter.GenderCriteria;
import app.filter.HouseCriteria;
import app.filter.SearchController;
import app.filter.SearchHistory;
import app.filter.SearchSnapshot;
import app.filter.SearchTask;
import app.filter.PlanetCriterion;
import app.listeners.CancelClickListener;
import app.listeners.LocationClickListener;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

import java.util.ArrayList;

public class SearchEditFragment extends DialogFragment {
  /**
   * A requestCode equal to this means a new search; any other value edits the saved search at
   * searchItemPosition.
   */
  public static final int DEFAULT_REQUEST = 0;
  public int requestCode;
  public int searchItemPosition;
  public int requestMode;
  /**
   * 1 for a date search, 0 for a list search, -1 for an unknown requestMode; startSearch starts no
   * search for -1.
   */
  public int searchType;

  /**
   * Relies on addCriteriaDialog having been built in onCreateView; show() on the builder creates a
   * new dialog for each click.
   */
  public final ExtendedScrollView.ItemClickListener itemClickListener =
      new ExtendedScrollView.ItemClickListener() {
        // Show the add criteria dialog
        @Override
        public final void onItemClick(ExtendedScrollView scrollView) {
          addCriteriaDialog.show();
        }
      };
  public ExtendedScrollView criteriaView;
  public AlertDialog.Builder addCriteriaDialog;
  public EditText searchNameEdit;
  public Button storeOnlyButton;
  public Button storeDisplayButton;

  /**
   * Any view that is not one of the five criteria views yields null, and both callers skip nulls.
   */
  public static Criteria criteriaOf(View view) {
    if (view instanceof GenderCriteriaView)
      return ((GenderCriteriaView) view).getCriteria();
    else if (view instanceof DateRangeView)
      return ((DateRangeView) view).getCriteria();
    else if (view instanceof AspectCriteriaView)
      return ((AspectCriteriaView) view).getCriteria();
    else if (view instanceof HouseCriteriaView)
      return ((HouseCriteriaView) view).getCriteria();
    else if (view instanceof SignCriteriaView)
      return ((SignCriteriaView) view).getCriteria();
    else
      return null;
  }

  /**
   * Type 0 is a date range, 1 gender, 2 aspect, 3 house and 4 sign; other types add nothing.
   * criteria must be non-null because its type is read first, and each view restores its own state
   * from it.
   */
  public final void addCriteriaView(final Criteria criteria) {
    View view = null;
    switch (criteria.type) {
      case 0: {
        view = new DateRangeView(getContext(), criteria);
        break;
      }
      case 1: {
        view = new GenderCriteriaView(getContext(), criteria);
        break;
      }
      case 2: {
        view = new AspectCriteriaView(getContext(), criteria);
        break;
      }
      case 3: {
        view = new HouseCriteriaView(getContext(), criteria);
        break;
      }
      case 4: {
        view = new SignCriteriaView(getContext(), criteria);
        break;
      }
    }
    if (view != null) {
      criteriaView.addView(view);
    }
  }

  /**
   * Collects the criteria from the list and starts the search.
   *
   * @param display handed on to the result listener
   */
  public final void startSearch(boolean display) {
    ZodiaComputeService.animating = false;
    final SearchController search = SearchController.getInstance();
    SearchController.SearchSession session = new SearchController.SearchSession(getContext());
    session.searchType = searchType;
    // The listener sits in a static field, so the latest startSearch replaces any earlier one.
    SearchController.listener = new SearchResultListener(this, search, display);
    for (int i = 0; i < criteriaView.getCount(); i++) {
      // Entries and criteria are appended in step, so index i of both lists refers to the same
      // row. Type 4 rows become PlanetCriterion, and an unknown type still adds its entry, paired
      // with a null criterion.
      Criteria entry = criteriaOf(criteriaView.getChildAt(i));
      if (entry != null) {
        Criterion criterion;
        switch (entry.type) {
          case 0:
            criterion = new DateRangeCriterion(entry);
            break;
          case 1:
            criterion = new GenderCriteria(entry);
            break;
          case 2:
            criterion = new AspectCriteria(entry);
            break;
          case 3:
            criterion = new HouseCriteria(entry);
            break;
          case 4:
            criterion = new PlanetCriterion(entry);
            break;
          default:
            criterion = null;
            break;
        }
        SearchController.entries.add(entry);
        SearchController.criteria.add(criterion);
      }
    }
    // The session is attached only after the static lists are filled.
    search.session = session;
    // AstroMode.instance reads the mode only after init for this context.
    AstroMode.init(session.context);
    search.mode = AstroMode.instance.getMode();
    // Not cancelable, so the user cannot dismiss it while the worker thread runs.
    search.progressDialog = new ProgressDialog(session.context);
    search.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    search.progressDialog.setCancelable(false);
    int type = session.searchType;
    // Type 0 hands the controller to an androidx.activity.g_2 runnable with argument 1, and type 1
    // hands it to a SearchTask; each runs on a new thread. Any other type shows no dialog and
    // starts nothing.
    if (type == 0) { // list search
      search.progressDialog.setTitle(session.context.getString(R.string.search_list));
      search.progressDialog.setMessage(session.context.getString(R.string.search_list_progress));
      search.progressDialog.show();
      new Thread(new androidx.activity.g_2(1, search)).start();
    } else if (type == 1) { // date search
      search.progressDialog.setTitle(session.context.getString(R.string.search_time));
      search.progressDialog.setMessage(session.context.getString(R.string.search_time_progress));
      search.progressDialog.show();
      new Thread(new SearchTask(search)).start();
    }
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
    final View parent = inflater.inflate(R.layout.search_edit_view, viewgroup, false);
    criteriaView = parent.findViewById(R.id.ExtendedScrollView);
    searchNameEdit = parent.findViewById(R.id.SearchName);
    storeOnlyButton = parent.findViewById(R.id.StoreOnly);
    storeDisplayButton = parent.findViewById(R.id.StoreDisplay);

    // Read the request arguments
    requestCode = getArguments().getInt("requestCode", 0);
    // Missing arguments default to 0, which means a new date search; getArguments() itself must
    // not be null.
    requestMode = getArguments().getInt("requestMode", 0);
    searchItemPosition = getArguments().getInt("SearchItemPosition", 0);

    criteriaView.setClickRemoveId(R.id.remove_handle);
    criteriaView.setOnItemClickListener(itemClickListener);
    TextView addItem =
        (TextView) inflater.inflate(R.layout.list_add_item, viewgroup, false);
    addItem.setText(getString(R.string.search_criteria_new));
    // The add row goes first, and tapping it reaches itemClickListener.
    criteriaView.addClickableViewFirst(addItem);

    addCriteriaDialog = new AlertDialog.Builder(getContext());
    String[] criteriaTypes = getResources().getStringArray(R.array.add_criteria_menu);
    // Row choices from add_criteria_menu go to DialogButtonListener with argument 1.
    addCriteriaDialog
        .setItems(criteriaTypes, new DialogButtonListener(this, 1))
        .create();

    // Determine search type
    switch (requestMode) {
      // Modes 0 and 2 are date searches and modes 1 and 3 are list searches. getDialog() must be
      // non-null, so the fragment has to be shown as a dialog.
      case 0:
      case 2:
        searchType = 1;
        getDialog().setTitle(R.string.search_time_new);
        break;
      case 1:
      case 3:
        searchType = 0;
        getDialog().setTitle(R.string.search_list_new);
        break;
      default: searchType = -1;
    }

    // Set up for new or edit
    if (savedInstanceState == null) {
      // This is a new search creation request
      if (requestCode == DEFAULT_REQUEST) {
        // Obtain the default criteria
        if (searchType == 1) {
          // Obtain the default date range criteria
          Criteria searchData = new Criteria();
          // A new date search starts with one date range row (type 0); list searches and
          // searchType -1 start with a gender row instead.
          searchData.setType(0);
          addCriteriaView(searchData);
        }
        else {
          // List results criteria are different.  Start with gender.
          Criteria searchData = new Criteria();
          searchData.setType(1);
          addCriteriaView(searchData);
        }
      }
      else {
        // This is a edit request
        SearchHistory history = new SearchHistory();
        // The history file is chosen by the mode name of requestMode, and searchItemPosition
        // indexes that list. The search name is filled only on this edit path.
        history.load(requireContext(), AstroMode.modeNameOf(requestMode));
        SearchSnapshot existing = history.get(searchItemPosition);
        searchNameEdit.setText(existing.text);
        for (Criteria crit : existing.criteria) {
          addCriteriaView(crit);
        }
      }
    }
    else {
      // Restore from previous instance
      @SuppressWarnings("unchecked")
      ArrayList<Criteria> existing =
          (ArrayList<Criteria>) savedInstanceState.getSerializable("criteriaList");
      // The "criteriaList" key must match the one written in onSaveInstanceState.
      for (Criteria crit : existing) {
        // Saved state takes precedence over the arguments, so an edit that is recreated shows the
        // rows as last edited rather than the stored search.
        addCriteriaView(crit);
      }
    }

    // Set up button listeners
    storeOnlyButton.setOnClickListener(
        new LocationClickListener(this, 1));
    storeDisplayButton.setOnClickListener(
        new CancelClickListener(1, this));

    return parent;
  }

  @Override
  public final void onResume() {
    // Set the dialog window to full screen
    Dialog dialog = getDialog();
    // The window is resized to fill the screen on every resume, before the base class runs.
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(params);
    // Report the callback as handled to the base fragment
    super.onResume();
  }

  @Override
  public final void onSaveInstanceState(Bundle instanceState) {
    super.onSaveInstanceState(instanceState);
    ArrayList<Criteria> criteriaList = new ArrayList<>();
    // Only rows that criteriaOf recognizes are saved, in list order, so the restore loop in
    // onCreateView rebuilds them in the same order. Each Criteria must be serializable for the
    // bundle to be written.
    for (int i = 0; i < criteriaView.getCount(); i++) {
      Criteria entry = criteriaOf(criteriaView.getChildAt(i));
      if (entry != null)
        criteriaList.add(entry);
    }
    instanceState.putSerializable("criteriaList", criteriaList);
  }
}
