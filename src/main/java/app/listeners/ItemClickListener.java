/*
 * Reacts to taps on a list row, and its mode chooses which fragment it serves. Mode 0 treats
 * mFragment as a name list and opens a name editor when the first row is tapped. Any other mode
 * treats mFragment as a page list. There, a tap on the first row builds a fresh set of candidate
 * page fragments for the current orientation and chart mode, and drops those the list already
 * holds. It then shows a short toast when none are left, or offers the rest in a dialog handled by
 * PageAddClickListener. Taps on other rows do nothing.
 */
package app.listeners;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.billing.AstroMode;
import app.chart.PageAddClickListener;
import app.chart.PageFragmentList;
import app.chart.PageListFragment;
import app.util.OrientationUtils;

import com.pelnedor.astrotab.gui.main.AspectListFragment;
import com.pelnedor.astrotab.gui.main.AspectTableFragment;
import com.pelnedor.astrotab.gui.main.ChartStatFragment;
import com.pelnedor.astrotab.gui.main.HouseListFragment;
import com.pelnedor.astrotab.gui.main.InterpretationListFragment;
import com.pelnedor.astrotab.gui.main.PlanetListFragment;
import com.pelnedor.astrotab.gui.main.SignListFragment;
import com.pelnedor.astrotab.gui.main.SkyMapFragment;

import java.util.ArrayList;

/**
 * Generic click listener.
 *
 */

public final class ItemClickListener implements AdapterView.OnItemClickListener {

  /**
   * Fixed at construction; it decides how mFragment is cast in onItemClick, so it must match the
   * type of fragment passed in.
   */
  public final int mMode;
  public final Fragment mFragment;


  /**
   * Creates a new item click listener for the given fragment of the given mode.
   *
   * @param mode       0 for the name list, any other value for the page list.
   * @param fragment   Fragment, which is accessed.
   */

  public ItemClickListener (int mode, Fragment fragment) {

    mMode = mode;
    mFragment = fragment;

  }


  @Override
  public final void onItemClick (
    AdapterView<?> parent,
    View view,
    int pos,
    long id
  ) {

    // Both branches act only on position 0, the header row.
    switch (mMode) {

      case 0: {

        NameListFragment outer = (NameListFragment) mFragment;

        //
        // click on first element to add a new name entry (header)
        //

        if (pos == 0) {

          // Shown as a dialog in the name list's child fragment manager under the tag "editName".
          NameEditFragment editor = new NameEditFragment();
          Bundle args = new Bundle();

          args.putString("name", "");

          editor.setArguments(args);
          editor.show(outer.getChildFragmentManager(), "editName");
        }

      } break;

      default: {

        PageListFragment outer = (PageListFragment) mFragment;

        if (pos == 0) {

          PageFragmentList all = outer.pages;
          AlertDialog.Builder builder = null;
          PageFragmentList remaining = null;
          ArrayList<String> titles = null;

          //
          // get remaining pages
          //

          {

            // Candidate fragments are created anew on every tap rather than reused.
            PageFragmentList pages = new PageFragmentList();

            remaining = new PageFragmentList();

            // Landscape puts the sky map first and, when outer.mode is non-zero, an interpretation
            // list last; portrait has neither. For example, landscape in a dual-chart, non-zero
            // mode yields nine candidates, while portrait in a single-chart mode yields six.
            if (OrientationUtils.isLandscape(outer.getActivity())) {

              pages.add(SkyMapFragment.newInstance(outer.getActivity()));
              pages.add(ChartStatFragment.newInstance(outer.getActivity()));
              pages.add(PlanetListFragment.newInstance(outer.getActivity(), false));

              // The second planet list (flag true) is offered only in dual-chart modes; the lists
              // that follow take the same dual-chart flag.
              if (AstroMode.isDualChartModeId(outer.mode))
                pages.add(PlanetListFragment.newInstance(outer.getActivity(), true));

              pages.add(HouseListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(SignListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(AspectListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(AspectTableFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));

              if (outer.mode != 0)
                pages.add(InterpretationListFragment.newInstance(outer.getActivity()));
            }
            else {

              pages.add(ChartStatFragment.newInstance(outer.getActivity()));
              pages.add(PlanetListFragment.newInstance(outer.getActivity(), false));

              if (AstroMode.isDualChartModeId(outer.mode))
                pages.add(PlanetListFragment.newInstance(outer.getActivity(), true));

              pages.add(HouseListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(SignListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(AspectListFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
              pages.add(AspectTableFragment.newInstance(outer.getActivity(), AstroMode.isDualChartModeId(outer.mode)));
            }

            // Keeps only candidates for which the current page list's containsPage returns false,
            // in candidate order.
            for (Fragment pager : pages)

              if (!all.containsPage(pager))
                remaining.add(pager);
          }

          //
          // if no pages are remaining, there is nothing to add -> inform the user about this,
          // otherwise prompt the user to select the page, which should get added
          //

          if (remaining.size() == 0)
            Toast.makeText(outer.getActivity(), "nothing to add", Toast.LENGTH_SHORT).show();

          else {

            builder = new AlertDialog.Builder(outer.getActivity());
            titles = new ArrayList<String>();

            for (Fragment p : remaining) {

              // Reads each candidate's "title" argument; a candidate without one adds no title.
              String title = p.getArguments().getString("title");

              if (title != null)
                titles.add(title);
            }

            // PageAddClickListener gets the page list and the remaining candidates so it can act
            // on the chosen item.
            builder.setItems(
              titles.toArray(new String[0]),
              new PageAddClickListener(outer, remaining)
            ).create().show();
          }

        }
      }
      break;
    }
  }
}
