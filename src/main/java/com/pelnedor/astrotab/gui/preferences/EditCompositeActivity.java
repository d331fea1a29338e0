/*
 * Builds a screen for editing a composite: a name field, zero to two condition rows chosen by the
 * launching intent's action, and a grid of images that no planet in the current list has taken
 * yet. onCreate reads the secondary flag from the intent and loads the planet list for that flag
 * through the compute builder. Only after that does it create the image adapter, which reads that
 * list. The Ok and Cancel buttons and the grid's item clicks go to listeners that receive this
 * activity. The public fields hold the screen's state where those listeners and the condition rows
 * can reach it.
 */
package com.pelnedor.astrotab.gui.preferences;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import app.data.PlanetList;
import app.preferences.ActionClickListener;
import app.preferences.CloseClickListener;
import app.preferences.ConditionRowView;
import app.preferences.GridItemClickListener;

import java.util.ArrayList;

public class EditCompositeActivity extends FragmentActivity {

    public static final String COMPLETE_ACTION = FragmentActivity.class.getName() + "action.COMPLETE";

    public LinearLayout conditionGroup;
    public EditText compositeNameField;
    public String compositeType;
    public boolean secondary;
    public PlanetList planetList;
    public Planet planet;
    public String pendingText;
    public String selectedPicture;

    // Called when the activity is first created.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.composite_edit_view);
        compositeNameField = (EditText) findViewById(R.id.CompositeName);
        conditionGroup = (LinearLayout) findViewById(R.id.ConditionGroup);

        if(savedInstanceState != null) {
            secondary = savedInstanceState.getBoolean("secondary");
            compositeType = savedInstanceState.getString("composite_type");
        }

        // An absent extra means false. The flag selects the compute builder for the planet list
        // and is also passed to each condition row.
        secondary = getIntent().getBooleanExtra("secondary", false);
        // This must be loaded before the adapter is created below, because the adapter's
        // constructor filters the images against this list.
        planetList = ZodiaCompute.ComputeBuilder.getBuilder(secondary).getPlanets(true);

        // getAction must not be null, since equals is called on it. "cond_1" adds one row with
        // index 0, "cond_2" adds two rows with indices 1 and 2, and any other action adds none.
        compositeType = getIntent().getAction();

        ScrollView sl = (ScrollView) findViewById(R.id.scrollView);
        if(compositeType.equals("cond_1")){
            ConditionRowView row = new ConditionRowView(0,this, secondary);
            row.setScrollView(sl);
            conditionGroup.addView(row);
        } else if(compositeType.equals("cond_2")){
            ConditionRowView row1 = new ConditionRowView(1,this, secondary);
            row1.setScrollView(sl);
            conditionGroup.addView(row1);
            ConditionRowView row2 = new ConditionRowView(2,this, secondary);
            row2.setScrollView(sl);
            conditionGroup.addView(row2);
        }

        CompositeImageAdapter adapter = new CompositeImageAdapter(this);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.CompositeImageGrid);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new GridItemClickListener(this, gridView, adapter));

        findViewById(R.id.Ok).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.Cancel).setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the same two keys that onCreate reads from a restored bundle.
        savedInstanceState.putBoolean("secondary", secondary);
        savedInstanceState.putString("composite_type", compositeType);
    }

    public final class CompositeImageAdapter extends BaseAdapter {
        public final String[] items;
        public final Context context;

        public CompositeImageAdapter(Context c) {
            this.context = c;
            PlanetList p = EditCompositeActivity.this.planetList;
            // Example: with one planet whose lookupKey is "a", items becomes the other twelve
            // names in this order. With an empty planet list all thirteen stay. Several planets
            // sharing a key change nothing, because the inner loop stops at the first match.
            String[] names = new String[]{ "fortune", "fortune2", "a", "b", "c", "d", "e", "f", "g", "h", "k", "m", "n" };
            // Keep only the images that no planet of the list uses yet
            ArrayList<String> unused = new ArrayList<>();
            for (String name : names) {
                boolean used = false;
                for (Object item : p) {
                    if (name.equals(((Planet) item).lookupKey)) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    unused.add(name);
                }
            }
            // The array is built once, so the grid does not follow later changes to the planet
            // list.
            this.items = unused.toArray(new String[0]);
        }

        @Override
        public final int getCount() {
            return this.items.length;
        }

        @Override
        public final Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(this.context);
                // Cells are squares of sign_image_size, truncated to whole pixels. The padding is
                // 8 raw pixels on each side.
                int dim = (int) EditCompositeActivity.this.getResources().getDimension(R.dimen.sign_image_size);
                imageView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            // Each item is a drawable resource name that is looked up on every bind, so every name
            // in items must match a drawable. A fresh bitmap is decoded even when the view is
            // recycled.
            int id = EditCompositeActivity.this.getResources().getIdentifier(this.items[position], "drawable", EditCompositeActivity.this.getPackageName());
            imageView.setImageBitmap(BitmapFactory.decodeResource(EditCompositeActivity.this.getResources(),id));
            // Recycled views keep their old background, so both branches set it: the divider color
            // while the view is selected, no background otherwise.
            if( imageView.isSelected()) {
                imageView.setBackgroundColor(EditCompositeActivity.this.getResources().getColor(R.color.divider));
            }
            else {
                imageView.setBackgroundResource(0);
            }

            return imageView;
        }
    }

}
