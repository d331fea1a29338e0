package app.listeners;

import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.chart.PageListFragment;

import com.pelnedor.astrotab.R;

import timedate.ui.TimeDateFragment;

/**
 * Handles clicks on menu buttons.
 *
 */

public final class MenuClickListener implements View.OnClickListener {

  public final int mMode;
  public final Fragment mFragment;


  /**
   * Creates a new menu click listener.
   *
   * @param mode       0 for the name list, 1 for the page list, any other value dismisses the time dialog.
   * @param fragment   Fragment, which should display the menu
   */

  public MenuClickListener (
    int mode,
    Fragment fragment
  ) {

    mMode = mode;
    mFragment = fragment;

  }


  /**
   * Mode 0 opens the name list menu and mode 1 the page list menu; any other value dismisses the
   * time fragment.
   */
  @Override
  public final void onClick (View view) {

    switch (mMode) {

      case 0: {

        NameListFragment outer = (NameListFragment) mFragment;
        PopupMenu popup = new PopupMenu(outer.requireContext(), view);

        SupportMenuInflater inflater = new SupportMenuInflater(outer.requireContext());
        inflater.inflate(R.menu.name_list_popup_menu, popup.getMenu());

        // The modify-category item shows only when at least one category exists.
        popup.getMenu().findItem(R.id.popup_menu_modify_category).setVisible(outer.names.getAllCategories().length > 0);

        // The composite item's title offers the opposite of the current composite state.
        if (outer.composite)
          popup.getMenu().findItem(R.id.popup_menu_composite).setTitle(R.string.menu_disable_composite);

        else
          popup.getMenu().findItem(R.id.popup_menu_composite).setTitle(R.string.menu_enable_composite);

        popup.setOnMenuItemClickListener(outer);

        popup.show();

      } break;

      case 1: {

        PageListFragment outer = (PageListFragment) mFragment;
        PopupMenu popup = new PopupMenu(outer.requireActivity(), view);

        SupportMenuInflater inflater = new SupportMenuInflater(outer.requireActivity());
        inflater.inflate(R.menu.page_list_popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(outer);

        popup.show();

      } break;

      default: {

        TimeDateFragment outer = (TimeDateFragment) mFragment;

        outer.dismiss();

      } break;
    }
  }
}
