/*
 * Shows a dialog that lists every name entry with a check box, so the user can mark which entries
 * belong to a category. onCreate loads the repository's name list, then onCreateDialog reads the
 * dialog type from the arguments. Type 1 shows a text field for a new category name, type 2 shows
 * a spinner of existing categories, and any other value shows neither. The adapter keeps each
 * row's check state in the entry's cached flag, the spinner listener refreshes the rows when the
 * chosen category changes, and the OK listener turns the flags into category changes and saves
 * them.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnedor.astrotab.R;

import java.util.Calendar;

import app.data.NameEntry;
import app.data.NameList;
import app.filter.ChartRepository;

/**
 * A {@link DialogFragment} to add a category or to choose which name entries
 * belong to a category.
 */
public class CategoryDialogFragment extends DialogFragment {
    /**
     * Text field for a new category name; it is hidden unless the dialog type is 1.
     */
    public EditText categoryNameEdit;
    public NameList categories;
    public CategoryAdapter adapter;
    /**
     * The category the check marks refer to. The spinner listener sets it in type 2, and the OK
     * listener sets it from the text field in type 1.
     */
    public String selectedCategory;
    /**
     * 1 for adding a category, 2 for choosing an existing one; refreshItems reads it to decide the
     * initial check marks.
     */
    public int dialogType;

    /**
     * A basic {@link android.widget.ArrayAdapter} to show the name entries with a check box
     * for the {@link android.widget.ListView} in {@link CategoryDialogFragment}.
     */
    public final class CategoryAdapter extends ArrayAdapter<NameEntry> {
        /**
         * Year taken once when the adapter is built; getView compares birth years against it to
         * pick a row icon.
         */
        public int currentYear;
        public LayoutInflater inflater;

        /**
         * Holds the views of a row
         */
        public final class CategoryRowHolder {
            public ImageView icon;
            public TextView nameText;
            public CheckBox primaryCheck;
        }

        /**
         * Apply all names to adapter to display
         * @param context context
         */
        public CategoryAdapter(FragmentActivity context) {
            // Resource id 0, because getView inflates its own row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // refreshItems reads the outer categories and dialogType, so onCreate and the
            // dialogType assignment must have run before the adapter is built.
            refreshItems();
        }

        /**
         * refresh view
         */
        public final void refreshItems() {
            clear();
            // In type 2 an entry starts checked when it already has the selected category;
            // otherwise every row starts unchecked. The flags are written on the entry objects
            // themselves.
            for (final NameEntry name : categories) {
                if (dialogType == 2) {
                    name.cached = name.getCategories().contains(selectedCategory);
                }
				else {
                    name.cached = false;
                }
                add(name);
            }
            notifyDataSetChanged();
        }

        @Override public final View getView(int i, View view, ViewGroup viewGroup) {
            CategoryRowHolder categoryRowHolder;
            // Row views are recycled. A new view stores its holder as the tag, and a reused one
            // gets the holder back from the tag. The secondary check box of the row layout is
            // hidden here.
            if (view == null) {
                view = inflater.inflate(R.layout.name_row, viewGroup, false);
                categoryRowHolder = new CategoryRowHolder();
                categoryRowHolder.icon = view.findViewById(R.id.icon);
                categoryRowHolder.nameText = view.findViewById(R.id.row_name);
                categoryRowHolder.primaryCheck = view.findViewById(R.id.row_primary);
                CheckBox secondaryCheck = view.findViewById(R.id.row_secondary);
                secondaryCheck.setVisibility(View.GONE);
                view.setTag(categoryRowHolder);
            }
            else {
                categoryRowHolder = (CategoryRowHolder)view.getTag();
            }
            // A recycled row may have shown another position, so a new listener bound to i is
            // attached each time. It is set before setChecked below, so that call reports to the
            // listener for i with the value it already holds, never to the listener of the row's
            // previous position.
            categoryRowHolder.primaryCheck.setOnCheckedChangeListener(new CategoryCheckListener(this, i));

            // Age is counted by year only. Over 70 gets the grandparent icon, 4 to 15 the child
            // icon, under 2 the baby icon, and every other age the adult icon; for example, an age
            // of 3 matches no earlier test and gets the adult icon.
            int age = currentYear - getItem(i).getBirthYear();
            if (getItem(i).female) {
                if (age > 70) categoryRowHolder.icon.setImageResource(R.drawable.icon_grandma);
                else if (3 < age && age < 16) categoryRowHolder.icon.setImageResource(R.drawable.icon_girl);
                else if (age < 2) categoryRowHolder.icon.setImageResource(R.drawable.icon_baby);
                else categoryRowHolder.icon.setImageResource(R.drawable.icon_woman);
            } else {
                if (age > 70) categoryRowHolder.icon.setImageResource(R.drawable.icon_grandpa);
                else if (3 < age && age < 16) categoryRowHolder.icon.setImageResource(R.drawable.icon_boy);
                else if (age < 2) categoryRowHolder.icon.setImageResource(R.drawable.icon_baby);
                else categoryRowHolder.icon.setImageResource(R.drawable.icon_man);
            }

            categoryRowHolder.nameText.setText(getItem(i).getName());
            categoryRowHolder.primaryCheck.setChecked(getItem(i).cached);
            return view;
        }
    }

    /**
     * The type travels in the arguments, and onCreateDialog reads it back.
     */
    public static CategoryDialogFragment newInstance(int dialogType) {
        CategoryDialogFragment categoryDialogFragment = new CategoryDialogFragment();
        // The type is kept in the arguments bundle so it is still there when the framework
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("dialogType", dialogType);
        categoryDialogFragment.setArguments(bundle);
        return categoryDialogFragment;
    }

    @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int j = 0;
        FragmentActivity context;
        View view = ((LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.name_category_view, null);
        Bundle bundle = getArguments();
        int dialogType = bundle.getInt("dialogType");
        this.dialogType = dialogType;

        Spinner categorySpinner = view.findViewById(R.id.categorySpinner);
        // This branch relies on categories having been set by onCreate before onCreateDialog runs.
        if (this.dialogType == 2) {
            final NameList nameList = categories;
            String[] nameListAll = nameList.getAllCategories();
            context = getActivity();
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, nameListAll);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(arrayAdapter);
            categorySpinner.setOnItemSelectedListener(new CategorySpinnerListener(this, nameListAll));
            // newInstance stores only dialogType, so this is null unless the caller adds
            // CategoryName to the arguments. Null selects the first category; otherwise the
            // spinner moves to the matching entry and its listener sets selectedCategory.
            String categoryName = getArguments().getString("CategoryName");
            if (categoryName == null) {
                selectedCategory = nameListAll[0];
            } else {
                while (j < nameListAll.length) {
                    String stringCategory = nameListAll[j];
                    if (stringCategory.equals(categoryName)) {
                        categorySpinner.setSelection(j);
                    }
                    j += 1;
                }
            }
        } else {
            categorySpinner.setVisibility(View.GONE);
        }

        categoryNameEdit = view.findViewById(R.id.categoryName);
        if (dialogType != 1) {
            categoryNameEdit.setVisibility(View.GONE);
        }

        ListView listView = view.findViewById(R.id.NameListView);
        // Built after dialogType is stored, since its constructor fills the rows according to that
        // type.
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // Any type other than 1 gets the modify title.
        int idT = R.string.menu_modify_category;
        if (dialogType == 1) {
            idT = R.string.menu_add_category;
        }
        // OK uses mode 0 of CategoryOkListener, which applies the check marks; Cancel only
        // dismisses.
        builder.setTitle(getString(idT)).setPositiveButton(android.R.string.ok, new CategoryOkListener(this, 0)).setNegativeButton(android.R.string.cancel, new CategoryCancelListener(this));
        return builder.create();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = ChartRepository.getInstance(getActivity()).getDatabase();
    }
}
