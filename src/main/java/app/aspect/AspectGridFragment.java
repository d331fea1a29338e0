/*
 * Hosts one grid of planet and aspect cells and picks its adapter from an index. That index comes
 * from the saved state or, on first creation, from the arguments. A tap on a cell shows a toast
 * describing it.
 */
package app.aspect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.billing.AstroMode;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import ui.ImageLayer;

public class AspectGridFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (viewGroup == null) {
            return null;
        }
        View root = layoutInflater.inflate(R.layout.aspect_grid, viewGroup, false);
        GridView gridView = root.findViewById(R.id.aspectGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Toast mostRecentToast;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String message;
                // Reads the cell through the grid's current adapter, so the same listener works
                // with either adapter type.
                ImageLayer imageLayer = (ImageLayer) gridView.getAdapter().getItem(position);
                int type = imageLayer.index;
                // The layer index picks the text: 0 shows a planet name and 1 a natal aspect
                // description with mode 1. 2 shows a transit aspect description in the mode
                // AstroMode holds after init, and other values show an empty string. An index of
                // -1 shows nothing.
                if (type != -1) {
                    if (type == 0) {
                        message = ((Planet) imageLayer.tag).name;
                    } else if (type == 1) {
                        message = ((Aspect) imageLayer.tag).getDescription(view.getContext(), 1);
                    } else if (type != 2) {
                        message = "";
                    } else {
                        Aspect aspect = (Aspect) imageLayer.tag;
                        Context context = view.getContext();
                        AstroMode.init(context);
                        message = aspect.getDescription(context, AstroMode.instance.getMode());
                    }
                    // Cancels the previous toast so a new tap replaces it instead of queuing
                    // behind it.
                    Toast toast = this.mostRecentToast;
                    if (toast != null) {
                        toast.cancel();
                    }
                    Toast makeText = Toast.makeText(AspectGridFragment.this.getActivity(), message, Toast.LENGTH_LONG);
                    this.mostRecentToast = makeText;
                    makeText.show();
                }
            }
        });
        int gridType = bundle != null ? bundle.getInt("index", 0) : getArguments().getInt("index", 0);
        // 0 shows natal aspects, 1 natal planets against transit planets, and 2 the aspect grid
        // built from the transit builder. Any other value leaves the grid without an adapter.
        if (gridType == 0) {
            gridView.setAdapter(new AspectGridAdapter(gridView, false, false));
        } else if (gridType == 1) {
            gridView.setAdapter(new TransitGridAdapter(gridView, false));
        } else if (gridType == 2) {
            gridView.setAdapter(new AspectGridAdapter(gridView, true, false));
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the arguments' index under the key that onCreateView reads from a saved bundle; a
        // missing argument stores 0.
        bundle.putInt("index", getArguments().getInt("index"));
    }
}
