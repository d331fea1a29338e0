/*
 * Rebuilds a ParcelableStringList from a parcel, reading the int before the string list to follow
 * the write order; newArray sizes arrays for the framework.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what ParcelableStringList.writeToParcel writes: the version code, then the strings.
 */
public final class StringListCreator implements Parcelable.Creator<ParcelableStringList> {
  @Override
  public final ParcelableStringList createFromParcel(Parcel source) {
    return new ParcelableStringList(source.readInt(), source.createStringArrayList());
  }

  @Override
  public final ParcelableStringList[] newArray(int size) {
    return new ParcelableStringList[size];
  }
}
