package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import a0.t_2;
import h6.a_2;
import l6.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParcelableStringList extends a_2 {
  public static final Parcelable.Creator<ParcelableStringList> CREATOR = new StringListCreator();
  public final int versionCode;
  public List values;

  public ParcelableStringList() {
    this(null);
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Open the object header; the returned position is used to close it.
    int i = t_2.q(dest, 20293);
    t_2.h(dest, 1, versionCode);
    t_2.n(dest, 2, values);
    t_2.w(dest, i);
  }

  public ParcelableStringList(int versionCode, ArrayList values) {
    this.versionCode = versionCode;
    // Null or empty input gets the shared immutable empty list. Otherwise the caller's list is
    // rewritten in place and wrapped without copying, so later changes to it show through.
    if (values == null || values.isEmpty()) {
      this.values = Collections.emptyList();
      return;
    }
    // Each entry is passed through l6.k_2.a in place before the list is frozen.
    for (int i = 0; i < values.size(); i++)
      values.set(i, k_2.a((String) values.get(i)));
    this.values = Collections.unmodifiableList(values);
  }

  /**
   * This copies into a mutable list, sets versionCode to 1 and leaves entries as given.
   */
  public ParcelableStringList(List values) {
    this.versionCode = 1;
    this.values = new ArrayList();
    if (values != null && !values.isEmpty())
      this.values.addAll(values);
  }
}
