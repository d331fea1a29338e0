package app.listeners;

import android.content.DialogInterface;

import app.data.NameEntry;
import app.names.NamesDbManager;

/**
 * Remove the given tag from all names.
 *
 */

public final class RemoveTagClickListener implements DialogInterface.OnClickListener {

  public final NameListFragment owner;
  public final String tag;


  /**
   * Creates a new Remove tag click listener.
   *
   * @param owner   Name list calling this thing.
   * @param tag     Tag to be removed.
   */

  public RemoveTagClickListener (NameListFragment owner, String tag) {

    this.owner = owner;
    this.tag = tag;

  }


  @Override
  public final void onClick (DialogInterface d, int id) {

    //
    // update all names which belong to the category
    //

    for (NameEntry e : owner.names) {

      // Only names that hold the tag are changed, and removal needs a non-empty categories list.
      if (e.getCategories().contains(tag))
        if (e.categories != null && !e.categories.isEmpty())

          e.categories.remove(tag);

    }

    //
    // save changes to database
    //

    NamesDbManager manager = new NamesDbManager(owner.getActivity());

    // The whole name list is saved, not just changed entries, and regrouping follows so the list
    // shows the updated categories.
    manager.saveNames(owner.names, true, true);

    owner.adapter.regroup();

  }
}
