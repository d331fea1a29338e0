/*
 * Shows the stored names in an expandable list grouped by category, with two check boxes per name
 * that mark it as primary or secondary. onCreate picks the data source: with no arguments the
 * names come from the repository and can be edited, while a "foundNames" argument gives a
 * read-only list without header, swipe refresh, popup menu or check boxes. Every change of data or
 * filter text goes through NameListAdapter.regroup, which rebuilds the groups from the fragment's
 * names and filterText. Check box listeners call syncSelection, which sets the AstroMode mode or
 * starts the compute service, then sets the adapter's suppressChecks flag to hold off further
 * check changes for a short delay.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.ActionCallbacks;
import app.billing.AstroMode;
import app.data.NameEntry;
import app.data.NameGroup;
import app.data.NameList;
import app.filter.AppPreferences;
import app.filter.ChartRepository;
import app.names.NamesDbManager;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.chart.NameListActivity;
import ui.HelpDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own popup menu listener and, in editable mode only, as its own swipe-to-refresh
 * listener.
 */
public class NameListFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    // data objects
    public NameList names;
    /**
     * Taken from AstroMode.instance after AstroMode.init in onCreate, and taken again the same way
     * at each syncSelection.
     */
    public AstroMode modeController;
    public ChartRepository database;
    /**
     * Lower-cased together with each name during regroup; the empty default keeps every name,
     * since any string contains the empty string.
     */
    public String filterText = "";

    /**
     * Built once in onCreate and reused by syncSelection each time a computation has to start.
     */
    public Intent serviceIntent;
    public AppPreferences settings;

    // UI elements
    public SwipeRefreshLayout swipeRefresh;
    public NameListAdapter adapter;
    public ExpandableListView listView;

    /**
     * Starts from the "composite" setting and is toggled and saved by the popup menu; when false,
     * the check listeners call clearSelection on the changed column before storing the new value.
     */
    public boolean composite = true;

    /**
     * Set only in onCreate when arguments are present; it hides the editing controls and stops
     * reload from replacing the given names.
     */
    public boolean readOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        serviceIntent = new Intent(getActivity(), ZodiaComputeService.class);
        AstroMode.init(getActivity());
        modeController = AstroMode.instance;
        database = ChartRepository.getInstance(getActivity());
        settings = AppPreferences.getInstance(getActivity());
        composite = AppPreferences.getBooleanSetting("composite");
        Bundle extras = this.getArguments();
        // Arguments decide the mode: none means the full editable list from the repository, any
        // bundle means a read-only list read from its "foundNames" entry.
        if (extras == null) {
            names = database.getDatabase();
        } else {
            readOnly = true;
            names = (NameList)extras.getSerializable("foundNames");
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment rather than its view; each "SyncHelper_complete" broadcast triggers reload.
        IntentFilter syncObserver = new IntentFilter("SyncHelper_complete");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, syncObserver);
    }
    /**
     * Pairs with the registration in onCreate; the same final receiver instance is removed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.list, parent, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A null listener leaves the read-only list with no refresh action.
        swipeRefresh.setOnRefreshListener(readOnly ? null : this);

        listView = (ExpandableListView) view.findViewById(R.id.NameListView);
        TextView addItemView = (TextView) View
                .inflate(getContext(), R.layout.list_add_item, null);
        // The add-item header exists only in editable mode.
        if (!readOnly)
            listView.addHeaderView(addItemView, null, true);

        listView.setOnItemClickListener(new ItemClickListener(0, this));

        // The adapter constructor runs regroup at once, so names must already be set by onCreate
        // before the view is built.
        adapter = new NameListAdapter(getActivity());
        listView.setAdapter(adapter);

        // Registers the fragment for long presses on rows; onCreateContextMenu and
        // onContextItemSelected handle them.
        listView.setOnCreateContextMenuListener(this);

        EditText nameFilterBox = (EditText) view.findViewById(R.id.restrictName);
        // The filter box is optional in the layout; without it filterText stays empty and every
        // name is shown.
        if (nameFilterBox != null) {
            nameFilterBox.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }
                public void afterTextChanged(Editable text) {
                    // filter the name list when text is entered
                    filterText = text.toString();
                    adapter.regroup();
                }
            });
        }

        // pop-up menu
        ImageButton popup = (ImageButton) view.findViewById(R.id.popupButton);
        popup.setOnClickListener(new MenuClickListener(0, this));

        // Read-only mode also hides the popup button and the selection group, leaving only the
        // list.
        if(readOnly){
            popup.setVisibility(View.GONE);
            view.findViewById(R.id.selection_group).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Kept in a final field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            Log.i("NameListFragment", "Refresh fragment from synchronization");
            // Reloads from the database, unless read-only, and regroups with the current filter.
            reload();
        }
    };

    /*
     * refresh the displayed data set
     */
    public void reload(){
        // A read-only list keeps the found names it was given.
        if (!readOnly)
            names = database.getDatabase();
        adapter.regroup();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toggling only flips the flag and saves it; selections already made stay as they are
        // until the next check change.
        if (item.getItemId() == R.id.popup_menu_composite) {
            composite = !composite;
            AppPreferences.setBooleanSetting("composite", composite);
            return true;
        }
        if (item.getItemId() == R.id.popup_menu_add_category) {
            // Dialog type 1 serves adding a category and type 2 modifying one, the same values
            // used by the context menu paths below.
            CategoryDialogFragment dialog = CategoryDialogFragment.newInstance(1);
            dialog.show(getChildFragmentManager(), "categoryFragment");
            return true;
        }
        if (item.getItemId() == R.id.popup_menu_modify_category) {
            CategoryDialogFragment dialog = CategoryDialogFragment.newInstance(2);
            dialog.show(getChildFragmentManager(), "categoryFragment");
            return true;
        }
        if (item.getItemId() == R.id.popup_menu_import) {
            // Import and export both open NameListActivity and differ only in the action string.
            Intent importIntent = new Intent(getContext(), NameListActivity.class).setAction("astrotab.action.IMPORT");
            startActivity(importIntent);
            return true;
        }
        if (item.getItemId() == R.id.popup_menu_export) {
            Intent exportIntent = new Intent(getContext(), NameListActivity.class).setAction("astrotab.action.EXPORT");
            startActivity(exportIntent);
            return true;
        }
        if (item.getItemId() == R.id.popup_menu_help) {
            HelpDialogFragment dialog = HelpDialogFragment.newInstance(1);
            dialog.show(getChildFragmentManager(), "name_list");
            return true;
        }
        // Any other item id returns false, leaving the click unhandled here.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
        // For a group row the packed position carries no child, so getPackedPositionChild returns
        // -1 and the category branch runs.
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        if (childPosition != -1) {
            // name
            NameEntry selected = adapter.getChild(groupPosition, childPosition);
            menu.setHeaderTitle(selected.getName());
        } else {
            // category
            NameGroup selected = adapter.getGroup(groupPosition);
            String category = selected.title;
            if (category.equals("")) {
                // uncategorized group cannot be modified:
                // open the new category dialog instead
                CategoryDialogFragment dialog = CategoryDialogFragment.newInstance(1);
                dialog.show(getChildFragmentManager(), "categoryFragment");
                // Returning before the items are added leaves the menu with no items; only the new
                // category dialog follows.
                return;
            }
            menu.setHeaderTitle(category);
        }
        // Item ids 0 (modify) and 1 (delete) are the ids onContextItemSelected tests, for names
        // and categories alike.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.context_menu_modify);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.context_menu_delete);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The positions are read back from the menu info, so the selected item is looked up in the
        // adapter's current groups.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        if (childPosition != -1) {
            // name
            NameEntry selected = adapter.getChild(groupPosition, childPosition);
            String name = selected.getName();
            // The edit dialog receives only the name string to find the entry.
            if (item.getItemId() == 0) {
                // modify entry
                NameEditFragment dialog = new NameEditFragment();

                Bundle nameBuilder = new Bundle();
                nameBuilder.putString("name", name);
                dialog.setArguments(nameBuilder);

                dialog.show(getChildFragmentManager(), "editName");
                return true;
            }
            if (item.getItemId() == 1) {
                // delete entry from list
                CharSequence message = getResources().getText(R.string.context_menu_delete_confirmation);
                AlertDialog.Builder databaseErase = new AlertDialog.Builder(getActivity());
                // Deletion runs only from the OK button through DeleteNameListener; the negative
                // button just dismisses the dialog.
                databaseErase.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DeleteNameListener(this, name))
                        .setNegativeButton(android.R.string.no, new DialogDismissListener(0)).show();
                return true;
            }
        } else {
            // category
            NameGroup selected = adapter.getGroup(groupPosition);
            String category = selected.title;
            if (item.getItemId() == 0) {
                // Built directly rather than through newInstance so the category name can be
                // passed along with dialog type 2.
                CategoryDialogFragment dialog = new CategoryDialogFragment();
                Bundle nameBuilder = new Bundle();
                nameBuilder.putInt("dialogType", 2);
                nameBuilder.putString("CategoryName", category);
                dialog.setArguments(nameBuilder);
                dialog.show(getChildFragmentManager(), "categoryFragment");
                return true;
            }
            if (item.getItemId() == 1) {
                // delete category tag
                CharSequence message = getResources().getText(R.string.context_menu_delete_confirmation);
                AlertDialog.Builder databaseErase = new AlertDialog.Builder(getActivity());
                // A confirmed removal goes to RemoveTagClickListener with the group's category
                // title.
                databaseErase.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new RemoveTagClickListener(this, category))
                        .setNegativeButton(android.R.string.no, new PreferenceDialogDismissListener(0)).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the filtered names in allNames and the groups built from them in groups; both are
     * rebuilt only by regroup, and every getter reads groups by position.
     */
    public final class NameListAdapter extends BaseExpandableListAdapter {

        // owning fragment, used by the check box listeners
        public final NameListFragment fragment = NameListFragment.this;

        /**
         * Reused across calls: regroup clears it and refills it with the names that pass the
         * filter.
         */
        public final NameList allNames = new NameList();

        /**
         *  this boolean prevents re-entrant loops where reverting a check with setChecked()
         *  triggers another check. It is set while a selection change is processed and
         *  reset after 600ms.
         */
        public boolean suppressChecks = false;
        /**
         * Read once when the adapter is built; each row's icon age is measured against it.
         */
        public int currentYear;

        /**
         * Replaced as a whole by regroup, never edited in place, so positions stay consistent
         * until the next notifyDataSetChanged.
         */
        public ArrayList<NameGroup> groups;

        public LayoutInflater inflater;

        // Constructor
        public NameListAdapter(FragmentActivity context){
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
            inflater = LayoutInflater.from(context);
            regroup();
        }

        @Override
        public boolean hasStableIds() {
            return  true;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        @Override
        public NameEntry getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).names.get(childPosition);
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids come from the name's hash, so a name keeps its id when the groups are rebuilt; a
            // name in two categories gets the same id in both groups.
            return getChild(groupPosition, childPosition).getName().hashCode();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).names.size();
        }

        @Override
        public NameGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            return getGroup(groupPosition).hashCode();
        }
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        // merge different categories to create expandable groups
        public void regroup(){
            // filter hidden names (does nothing if the filter string is empty)
            allNames.clear();
            // Example: filter "an" keeps "Jane" and "ANNA", since both sides are lower-cased
            // before the substring test.
            for(NameEntry e : names)
                if(e.getName().toLowerCase().contains(filterText.toLowerCase()))
                    allNames.add(e);

            // one group per category, holding every name tagged with it
            ArrayList<NameGroup> grouped = new ArrayList<>();
            // A name tagged with several categories is added to each matching group, so it can
            // appear more than once in the list.
            for (String category : allNames.getAllCategories()) {
                NameGroup group = new NameGroup(category);
                NameList members = new NameList();
                for (NameEntry e : allNames)
                    for (String tag : e.getCategories())
                        if (tag.equals(category))
                            members.add(e);
                group.names = members;
                grouped.add(group);
            }

            // names without any category go to a last, untitled group
            NameGroup uncategorized = new NameGroup("");
            for (NameEntry e : allNames)
                if (e.getCategories().isEmpty())
                    uncategorized.names.add(e);
            // The untitled group comes last and is added only when some filtered name has no
            // categories at all.
            if (uncategorized.names.size() > 0)
                grouped.add(uncategorized);

            groups = grouped;
            notifyDataSetChanged();
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
            final NameEntry entry = getChild(groupPosition, childPosition);

            final ChildHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.name_row, parent, false);
                holder = new ChildHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.row_name);
                holder.primaryBox = (CheckBox) convertView.findViewById(R.id.row_primary);
                holder.secondaryBox = (CheckBox) convertView.findViewById(R.id.row_secondary);
                convertView.setTag(holder);
            } else
                holder = (ChildHolder) convertView.getTag();

            // Tapping the name opens the same context menu as a long press.
            holder.nameView.setOnClickListener(View::showContextMenu);

            // Listeners are replaced before setChecked below, so when a recycled row is bound the
            // new listener sees entry.natal or entry.transit equal to isChecked and does nothing,
            // instead of an earlier row's listener changing that other entry.
            holder.primaryBox.setOnCheckedChangeListener(new PrimaryCheckListener(this, entry));
            holder.secondaryBox.setOnCheckedChangeListener(new SecondaryCheckListener(this, entry));

            // Example: born one year before currentYear gives age 1 and the baby icon; ages 2 and
            // 3 fall through to the adult icon, as do 15 through 70, since each bound is strict.
            int age = currentYear - entry.getBirthYear();
            if (!entry.female) {
                if (age > 70) //Grandpa
                    holder.icon.setImageResource(R.drawable.icon_grandpa);
                else if (3 < age && age < 15) //Boy
                    holder.icon.setImageResource(R.drawable.icon_boy);
                else if (age < 2) //Baby
                    holder.icon.setImageResource(R.drawable.icon_baby);
                else //Man
                    holder.icon.setImageResource(R.drawable.icon_man);
            }
            else{
                if (age > 70) //Grandma
                    holder.icon.setImageResource(R.drawable.icon_grandma);
                else if (3 < age && age < 15) //Girl
                    holder.icon.setImageResource(R.drawable.icon_girl);
                else if (age < 2) //Baby
                    holder.icon.setImageResource(R.drawable.icon_baby);
                else //Woman
                    holder.icon.setImageResource(R.drawable.icon_woman);
            }

            holder.nameView.setText(entry.getName());
            // In read-only mode the boxes are hidden and their checked state is not taken from the
            // entry.
            if(readOnly){
                holder.primaryBox.setVisibility(View.GONE);
                holder.secondaryBox.setVisibility(View.GONE);
            }
            else {
                holder.primaryBox.setChecked(entry.natal);
                holder.secondaryBox.setChecked(entry.transit);
            }

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final NameGroup group = getGroup(groupPosition);
            String category = group.title;

            final GroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_row, parent, false);
                holder = new GroupHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.row_name);
                holder.primaryCountView = (TextView) convertView.findViewById(R.id.row_nb_primary);
                holder.secondaryCountView = (TextView) convertView.findViewById(R.id.row_nb_secondary);
                convertView.setTag(holder);
            } else
                holder = (GroupHolder) convertView.getTag();

            // The empty title marks the uncategorized group, which shows the noCategory string.
            if (!category.equals(""))
                holder.titleView.setText(category);
            else
                holder.titleView.setText(R.string.noCategory);

            // When no name has any category only the untitled group can exist, and it is expanded
            // each time it is drawn.
            if (names.getAllCategories().length == 0)
                listView.expandGroup(groupPosition);

            if(readOnly){
                holder.primaryCountView.setVisibility(View.INVISIBLE);
                holder.secondaryCountView.setVisibility(View.INVISIBLE);
            }
            else {
                // false stands for the primary column and true for the secondary one, the same
                // flags the check listeners pass.
                holder.primaryCountView.setText(String.valueOf(group.names.countSelected(false)));
                holder.secondaryCountView.setText(String.valueOf(group.names.countSelected(true)));
            }

            return convertView;
        }

        /**
         * Stored in the row view's tag so a recycled row reuses its views without another
         * findViewById.
         */
        public final class ChildHolder{
            public ImageView icon;
            public TextView nameView;
            public CheckBox primaryBox;
            public CheckBox secondaryBox;
        }

        public final class GroupHolder {
            public TextView titleView;
            public TextView primaryCountView;
            public TextView secondaryCountView;
        }
    }

    /*
     * "syncSelection" method is called each time check boxes change state
     */
    public void syncSelection(boolean changesSecondaryGroup, NameEntry genRequester) {
        // AstroMode is initialised again on each call so modeController refers to the current
        // instance before setMode.
        AstroMode.init(getActivity());
        modeController = AstroMode.instance;
        // prepare next computation
        NameList members = names.filterSelected(changesSecondaryGroup);
        // members holds the selection of the column that just changed, otherMembers the selection
        // of the other column.
        NameList otherMembers = names.filterSelected(!changesSecondaryGroup);

        // fill the configuration object
        ZodiaCompute.ComputeBuilder profile = ZodiaCompute.ComputeBuilder
                .getBuilder(changesSecondaryGroup);
        // The requester is saved only when it is now checked in the changed column; an unchecked
        // requester is not saved.
        if ( (genRequester.natal && !changesSecondaryGroup)
                || (genRequester.transit && changesSecondaryGroup) )
            profile.saveLastName(genRequester);
        // After profile.names takes the changed column's selection, the checks below pick a mode:
        // nothing selected gives 0, only primaries gives 1, a secondary change leaving both
        // columns filled gives 3. Any other case starts the service, for example checking a second
        // primary while one secondary is selected (members 2, otherMembers 1).
        profile.names = members;

        // inspect current selection
        if (members.size() == 0 && otherMembers.size() == 0)
            modeController.setMode(0);
        else if (!changesSecondaryGroup && members.size() > 0 && otherMembers.size() == 0)
            modeController.setMode(1);
        else if (changesSecondaryGroup && members.size() == 0 && otherMembers.size() > 0)
            modeController.setMode(1);
        else if (changesSecondaryGroup && members.size() > 0 && otherMembers.size() > 0)
            modeController.setMode(3);
        else {
            // launch computations
            requireActivity().startService(serviceIntent);
        }

        // hack to avoid triggering state change twice (only change state when check triggered, not setChecked(!lastState))
        adapter.suppressChecks = true;
        // ResetFlagRunnable is posted with a 600 ms delay; until it runs, the listeners revert any
        // check change they receive.
        new Handler().postDelayed(new ResetFlagRunnable(this), 600);
    }

    // Swipe-to-refresh calls this method
    @Override
    public void onRefresh() {
        // Syncs the names with the server (signed in only); the list reloads when it is done.
        new NamesDbManager(getActivity()).startSync(new ActionCallbacks(this)); swipeRefresh.setRefreshing(false);
    }
}
