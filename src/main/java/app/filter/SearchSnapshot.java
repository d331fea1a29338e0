/*
 * Serializable record of one saved search: its mode, its criteria, its result cursor or range, and
 * its display text.
 */
package app.filter;

import app.data.EventList;
import app.data.NameList;

import java.io.Serializable;
import java.util.ArrayList;

public final class SearchSnapshot implements Serializable, Cloneable{

    public final ArrayList<Criteria> criteria;
    public int type;
    public EventList cursor = new EventList();
    public NameList range = new NameList();
    public String text = "";

    public SearchSnapshot(int mode, ArrayList<Criteria> criteria) {
    type = mode;
    // ArrayList.clone copies only the list, so later changes to the shared entries list do not
    // reach the snapshot, but the Criteria objects are shared.
    this.criteria = (ArrayList<Criteria>)(criteria.clone());
  }

    public final void setRange(NameList range) {
      this.range = (NameList)range.clone();
    }

    public final void setCursor(EventList cursor) {
      this.cursor = (EventList)cursor.clone();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
      try {
        return super.clone();
    } catch (CloneNotSupportedException ex) {
        ex.printStackTrace();
    }
        return this;
    }
}
