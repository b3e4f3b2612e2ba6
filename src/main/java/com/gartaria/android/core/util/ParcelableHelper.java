/*
 * Writes an enum to a Parcel as its ordinal, with -1 standing for null, and reads it back by
 * matching that ordinal; an unknown ordinal reads as null.
 */
package com.gartaria.android.core.util;

import android.os.Parcel;

public class ParcelableHelper {
  public static <T extends Enum<T>> T readEnum(Parcel in, Class<T> enumClass) {
    int ordinal = in.readInt();
    if (ordinal == -1) return null;
    T[] constants = enumClass.getEnumConstants();
    for (T constant : constants) {
      if (constant.ordinal() == ordinal) return constant;
    }
    return null;
  }

  public static void writeEnum(Parcel parcel, Enum<?> value) {
    parcel.writeInt(value == null ? -1 : value.ordinal());
  }
}
