/*
 * Lists the saved searches of the current astro mode and leads the user from a chosen search to
 * either an event list or a name list, then on into the compute service. onCreate adds a header
 * row for a new search, picks launchIntent by mode, attaches SearchListAdapter and loads the
 * history. The adapter reads the static searchList, so changing or replacing that list and
 * notifying the adapter is how the rows change. Tapping a row opens a context menu whose choice
 * leads to openSearch, the edit dialog or deletion. The launched screen's result comes back in
 * onActivityResult, which starts ZodiaComputeService with a name or a date and closes this screen.
 */
package com.pelnedor.astrotab.gui.search;

import androidx.core.app.NavUtils;

import app.filter.ChartRepository;
import app.listeners.DialogDismissListener;
import app.ui.criteria.ClearHistoryListener;
import app.ui.criteria.SearchEditFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.chart.NameListActivity;

import ui.HelpDialogFragment;
import ui.ListFragmentBase;

import java.util.Date;

import app.filter.SearchHistory;
import app.filter.SearchSnapshot;
import app.filter.SearchController;

import app.billing.AnalyticsLogger;
import app.billing.AstroMode;

import app.data.NameEntry;
import app.data.ZodiacEvent;

public class SearchListActivity extends ListFragmentBase {

    /**
     * Shared with SearchListAdapter, which reads it directly. reloadSearches replaces it and
     * deletion changes it in place, so the rows follow after notifyDataSetChanged.
     */
    public static SearchHistory searchList = new SearchHistory();
    /**
     * Set from AstroMode.instance in onCreate. Its mode chooses the titles, the icons, the
     * launched activity and the request code.
     */
    public static AstroMode searchMode;
    /**
     * Chosen by mode in onCreate. Modes 0 and 2 open ZodiacEventListActivity, and modes 1 and 3
     * open NameListActivity with the search action. Any other mode leaves it unset.
     */
    public Intent launchIntent;
    /**
     * Index into searchList of the search opened last. onActivityResult uses it under request code
     * 3 to find the event list that the returned row belongs to.
     */
    public int selectedPosition;
    /**
     * Date taken from the returned event. If the returned 'where' is none of begin, end or middle,
     * it keeps its previous value.
     */
    public Date selectedDate;

    public SearchListAdapter searchAdapter;

    /**
     * Position 0 is the header row added in onCreate, so tapping it starts a new search with
     * request code 0. Any other row opens the menu built in onCreateContextMenu.
     */
    @Override
    public final void onListItemClick(View v, int position) {
        if (position == 0) {
            showEditDialog(0, 0);
        } else {
            v.showContextMenu();
        }
    }

    /**
     * Loads the history from storage, makes it the shared list and refreshes the rows. searchAdapter
     * must already be set, so onCreate calls this last.
     */
    public final void reloadSearches() {
        final SearchController controller = SearchController.getInstance();
        SearchController.history.load(this, controller.settings.getModeName());
        // After this, the field points at the controller's history object, so later deletions here
        // change the same list the controller holds.
        searchList = SearchController.history;
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Takes an index into searchList, which is one below the ListView position, and launches the
     * result list only when the search has results. The size is read from range for type 0 and
     * from cursor for type 1; any other type yields -1 and is only logged. Example: a type 1
     * search whose cursor holds 4 events, in chart mode, launches launchIntent with request code 3
     * and SearchItemPosition set to the index.
     */
    public final void openSearch(final int position) {
        selectedPosition = position;

        if (searchList.size() > 0) {
            if ((searchList.get(selectedPosition).type == 0 ? searchList.get(selectedPosition).range.size()
                                                            :
                 searchList.get(selectedPosition).type == 1 ? searchList.get(selectedPosition).cursor.size() : -1)
                == -1) {
                Log.e("SearchListActivity", "error while selecting a search");
            } else if ((searchList.get(selectedPosition).type == 0 ? searchList.get(selectedPosition).range.size()
                                                                   :
                        searchList.get(selectedPosition).type == 1 ? searchList.get(selectedPosition).cursor.size() : -1)
                       == 0) {
                // With zero results a toast is shown and no list screen opens.
                Toast.makeText(this, R.string.search_no_result, Toast.LENGTH_LONG).show();
            } else if (searchMode.isChartMode()) {
                launchIntent.putExtra("SearchItemPosition", selectedPosition);
                startActivityForResult(launchIntent, 3);
            } else {
                launchIntent.putExtra("SearchItemPosition", selectedPosition);
                startActivityForResult(launchIntent, 2);
            }
        } else {
            Log.e("SearchListActivity", searchList.key + " Search List is not supposed to be empty");
        }
    }

    /**
     * Shows SearchEditFragment with its arguments. requestCode is 0 from the header and from the
     * add option, and 1 from the modify item. listItemPosition is the searchList index to edit and
     * is 0 for a new search.
     */
    public final void showEditDialog(final int requestCode, final int listItemPosition) {
        final int requestMode = searchMode.getMode();

        final SearchEditFragment editFragment = new SearchEditFragment();
        final Bundle bundle = new Bundle();

        bundle.putInt("requestCode", requestCode);
        bundle.putInt("requestMode", requestMode);
        bundle.putInt("SearchItemPosition", listItemPosition);
        editFragment.setArguments(bundle);
        editFragment.show(this.getSupportFragmentManager(), "editSearch");
    }

    /**
     * A cancelled result only reloads the history from storage and refreshes the rows. Codes 2 and
     * 3 start ZodiaComputeService and finish this activity; any other code does nothing further.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            reloadSearches();
            return;
        } else if (requestCode == 2) {
            // recalculate the chart using the name selected by the user

            final String lastNameIntent = data.getAction();
            // The returned intent's action holds the chosen name. The builder's name list is
            // cleared first, so it holds only that one entry before the entry is saved and
            // applied.
            final ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(searchMode.isDualChartMode());
            final ChartRepository repository = ChartRepository.getInstance(getApplicationContext());
            builder.names.clear();
            NameEntry name = repository.database.findByName(lastNameIntent);
            builder.names.add(name);
            builder.saveLastName(name);
            builder.applyName(name);

            startService(new Intent(this, ZodiaComputeService.class));
            finish();
        } else if (requestCode == 3) {
            // set the reference date to the one of the selected event and hand it to the service

            final int selectedRow = data.getIntExtra("row", 0);
            final ZodiacEvent event = searchList.get(selectedPosition).cursor.get(selectedRow);
            final String timeSelector = data.getStringExtra("where");
            // A switch on a null String throws, so a missing 'where' is mapped to an empty string
            // and matches no case.
            switch (timeSelector == null ? "" : timeSelector) {
                case "begin":
                    selectedDate = event.startDate;
                    break;
                case "end":
                    selectedDate = event.endDate;
                    break;
                case "middle":
                    selectedDate = event.lastUpdate;
                    break;
            }
            startService(new Intent(this, ZodiaComputeService.class).putExtra("com.pelnedor.AstroTab.services.DateExtra", selectedDate));
            finish();
        }
    }

    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        // get the positioning of the item clicked in its listview
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // -1 because the first position in the list is the "new search" item
        final int pos = info.position - 1;

        // Ids 0, 1 and 2 are the show, modify and delete items added in onCreateContextMenu.
        if (item.getItemId() == 0) {
            openSearch(pos);
            return true;
        } else if (item.getItemId() == 1) {
            showEditDialog(1, pos);
            return true;
        } else if (item.getItemId() == 2) {
            // Delete removes the entry, hands the list back to the controller and saves it under
            // the current mode name before the rows are refreshed.
            searchList.remove(pos);
            final SearchController controller = SearchController.getInstance();
            SearchController.history = searchList;
            searchList.save(this, controller.settings.getModeName());
            searchAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * The header row is added before the adapter is set, and reloadSearches runs last because it
     * notifies searchAdapter.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity title bar decoration
        final androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        searchMode = AstroMode.instance;

        final LayoutInflater i = LayoutInflater.from(this);

        ensureList();

        // "add search" listview item at the top of the screen
        final TextView addItem = (TextView) i.inflate(R.layout.list_add_item, list, false);
        // The header wording follows chart mode: the time-search text or the list-search text.
        addItem.setText(getString(searchMode.isChartMode() ? R.string.search_time_new : R.string.search_list_new));
        ensureList();
        list.addHeaderView(addItem, null, true);

        // set list Adapter and context menu long click

        switch (searchMode.getMode()) {
            case 0:
                AnalyticsLogger.getInstance(this).logSearch("Search skymap");
                if (bar != null) {
                    bar.setTitle(R.string.search_time);
                }
                launchIntent = new Intent(this, ZodiacEventListActivity.class);
                break;
            case 2:
                AnalyticsLogger.getInstance(this).logSearch("Search transit");
                if (bar != null) {
                    bar.setTitle(R.string.search_time);
                }
                launchIntent = new Intent(this, ZodiacEventListActivity.class);
                break;
            case 1:
                AnalyticsLogger.getInstance(this).logSearch("Search natal");
                if (bar != null) {
                    bar.setTitle(R.string.search_list);
                }
                launchIntent = new Intent(this, NameListActivity.class).setAction("astrotab.action.SEARCH");
                break;
            case 3:
                AnalyticsLogger.getInstance(this).logSearch("Search synastry");
                if (bar != null) {
                    bar.setTitle(R.string.search_list);
                }
                launchIntent = new Intent(this, NameListActivity.class).setAction("astrotab.action.SEARCH");
                break;
            default:
                break;

        }

        // The adapter is kept in searchAdapter for notifications and in the base class's adapter
        // field. That assignment and setAdapter run together while holding the lock on this
        // activity.
        final SearchListAdapter adapter = new SearchListAdapter(this);
        searchAdapter = adapter;
        synchronized (this) {
            ensureList();
            this.adapter = adapter;
            list.setAdapter(adapter);
        }

        ensureList();
        registerForContextMenu(list);
        // Runs after searchAdapter is assigned, because reloadSearches notifies it.
        reloadSearches();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The header row (position 0) is no search, so it gets no menu.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).position == 0) {
            return;
        }
        // These item ids are what onContextItemSelected branches on.
        menu.add(0, 0, 0, getString(R.string.context_menu_show));
        menu.add(0, 1, 1, getString(R.string.context_menu_modify));
        menu.add(0, 2, 2, getString(R.string.context_menu_delete));

    }

    /**
     * Option ids 0, 1 and 2 (new, clear all, help) are read in onOptionsItemSelected. The wording
     * follows chart mode, as for the header row.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final boolean firstMode = searchMode.isChartMode();

        String wording = firstMode ? getString(R.string.search_time_new) : getString(R.string.search_list_new);
        menu.add(0, 0, 0, wording).setIcon(android.R.drawable.ic_menu_add)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        wording = firstMode ? getString(R.string.search_time_delete) : getString(R.string.search_list_delete);
        menu.add(0, 1, 1, wording).setIcon(android.R.drawable.ic_menu_delete)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 2, 2, getString(R.string.help_title)).setIcon(android.R.drawable.ic_menu_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // click on home button in Action Bar: navigate up
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
            // click on clear history
        } else if (item.getItemId() == 1) {
            // Clearing all searches asks for confirmation first. ClearHistoryListener, given this
            // activity, handles the OK button.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Really want to delete all searches?");
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogDismissListener(1));
            builder.setPositiveButton(getString(android.R.string.ok), new ClearHistoryListener(this));
            builder.show();
            return true;
            // click on add item
        } else if (item.getItemId() == 0) {
            showEditDialog(0, 0); // new search
            // or help
        } else if (item.getItemId() == 2) {
            final HelpDialogFragment helpFragment = HelpDialogFragment.newInstance(5);
            helpFragment.show(this.getSupportFragmentManager(), "search");
        }

        // Options 0 and 2 reach this line after acting, so the base class's return value decides
        // their result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows come from the static searchList, so the adapter holds no data of its own. Its index 0
     * is the first row below the ListView header.
     */
    public static final class SearchListAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public final Resources resources;

        public SearchListAdapter(final Context c) {
            inflater = LayoutInflater.from(c);
            resources = c.getResources();
        }

        @Override
        public final int getCount() {
            return searchList.size();
        }

        @Override
        public final Object getItem(final int i) {
            return searchList.get(i);
        }

        @Override
        public final long getItemId(final int i) {
            return i;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;

            // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
            // reuses that tag and skips the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.name_list_item, parent, false);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SearchSnapshot search = searchList.get(position);

            holder.text.setText(search.text);

            // Every row gets the same icon, chosen by chart mode.
            final int icid = searchMode.isChartMode() ? R.drawable.ic_menu_timed : R.drawable.ic_menu_friendslist;
            holder.icon.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(resources, icid, null));

            return convertView;
        }

        public static final class ViewHolder {
            public TextView text;
            public ImageView icon;
        }
    }

    /**
     * Every launch from this activity, including the one from openSearch, carries its request code
     * and the current mode as extras to the started screen.
     */
    @Override
    public final void startActivityForResult(final Intent intent, final int requestCode) {
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("requestMode", searchMode.getMode());
        super.startActivityForResult(intent, requestCode);
    }


}
