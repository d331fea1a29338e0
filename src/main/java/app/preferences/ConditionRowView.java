/*
 * A view for one birth condition of a composite planet, holding a title chosen by condition type,
 * a numeric value field and a list of parent rows. The constructor inflates the layout, puts an
 * add-parent item at the head of the list and adds one first parent row. setCondition later copies
 * the value and each parent row's planet and operator into a Planet's birth rules.
 * ActionClickListener calls it once per row when saving.
 */
package app.preferences;

import app.widgets.ParentItemClickListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.gui.utils.ExtendedScrollView;

public final class ConditionRowView extends FrameLayout {

    public static final int NO_CONDITION = 0;
    public final int conditionType;
    public ExtendedScrollView parentList;
    public TextView titleView;
    public ScrollView scrollView;
    public EditText valueEdit;
    public final boolean secondary;

    public ConditionRowView(int conditionType, Context context, boolean secondary) {
        super(context);

        this.secondary = secondary;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.composite_edit_condition_item, this, true);
        this.titleView = (TextView) view.findViewById(R.id.ItemTitle);
        this.parentList = (ExtendedScrollView) view.findViewById(R.id.ExtendedScrollView);
        this.valueEdit = (EditText) view.findViewById(R.id.StaticValueEdit);

        this.conditionType = conditionType;
        // Types 0, 1 and 2 each set a title. Any other type keeps the text from the inflated
        // layout.
        if (this.conditionType == 0) {
            // None
            this.titleView.setText(R.string.pref_child_planet_NO_condition_title);
        } else if (this.conditionType == 1) {
            // AM
            this.titleView.setText(R.string.pref_child_planet_AM_condition_title);
        } else if (this.conditionType == 2) {
            // PM
            this.titleView.setText(R.string.pref_child_planet_PM_condition_title);
        }

        TextView addWrapper = (TextView) inflater.inflate(R.layout.list_add_item, null);
        String parentString = this.getResources().getString(R.string.pref_add_parent);
        addWrapper.setText(parentString);
        // The add parent item should appear first
        this.parentList.addClickableViewFirst(addWrapper);

        // Runs inside the constructor, before setScrollView can be called, so scrollView is still
        // null when this first row is added.
        this.newParentRow();

        this.parentList.setClickRemoveId(R.id.remove_handle);
        this.parentList.setOnItemClickListener(
                new ParentItemClickListener(this));
    }

    public void setCondition(Planet p) {
        // Precondition: the value field holds an integer string. An empty or non-numeric field
        // makes parseInt throw NumberFormatException.
        int value = Integer.parseInt(this.valueEdit.getText().toString());
        // getOrAddCondition keys the condition by this row's type, so the influences below go into
        // that condition.
        Planet.BirthRules.BirthCondition c = p.birthRules.getOrAddCondition(this.conditionType, value);

        int count = this.parentList.getCount();

        for (int i = 0; i < count; ++i) {
            View row = parentList.getChildAt(i);
            // The list also holds the add-parent item. Only children that are ParentRowView add an
            // influence, each with that row's planet and operator code.
            if (row instanceof ParentRowView) {
                ParentRowView prow = (ParentRowView) row;
                c.addInfluence(prow.getPlanet(), prow.getOperator());
            }
        }

    }

    public void setScrollView(ScrollView v) {
        this.scrollView = v;
    }

    private void newParentRow() {
        ParentRowView pView = new ParentRowView(this.getContext(), this.secondary);
        // The first parent row hides its remove handle, so it can't be removed through that
        // handle.
        pView.findViewById(R.id.remove_handle).setVisibility(GONE);
        this.parentList.addViewWithFocus(this.scrollView, pView);
    }

}
