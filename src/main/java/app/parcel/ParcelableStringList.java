/*
 * Carries a version code and a list of strings through an Android Parcel. One constructor freezes
 * the caller's list and the other copies it into a new mutable list, and writeToParcel writes the
 * int and then the strings.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ParcelableStringList implements Parcelable {
  public static final Parcelable.Creator<ParcelableStringList> CREATOR = new StringListCreator();
  public final int versionCode;
  public List values;

  /**
   * Passing null gives version 1 and an empty mutable list.
   */
  public ParcelableStringList() {
    this(null);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // A reader must take the int before the string list, in this order.
    dest.writeInt(versionCode);
    dest.writeStringList(values);
  }

  public ParcelableStringList(int versionCode, ArrayList values) {
    this.versionCode = versionCode;
    if (values == null || values.isEmpty()) {
      this.values = Collections.emptyList();
      return;
    }
    // Each entry is checked to be non-null in place before the list is frozen.
    for (int i = 0; i < values.size(); i++)
      values.set(i, Objects.requireNonNull((String) values.get(i)));
    // This is an unmodifiable view over the caller's list, not a copy, so later changes by the
    // caller show through.
    this.values = Collections.unmodifiableList(values);
  }

  /**
   * Null entries are kept here, unlike in the two-argument constructor.
   */
  public ParcelableStringList(List values) {
    this.versionCode = 1;
    this.values = new ArrayList();
    if (values != null && !values.isEmpty())
      this.values.addAll(values);
  }
}
