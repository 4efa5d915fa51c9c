package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * A measurement parcel of a string (safe-parcel field 1), a long (2) and an int (3). Read back by
 * TypedParcelCreator kind 11, which hands them to the constructor as int, long, string.
 */
public final class zznk implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(11);

    public final int intField3;
    public final long longField2;
    public final String stringField1;

    public zznk(int intField3, long longField2, String stringField1) {
        this.intField3 = intField3;
        this.longField2 = longField2;
        this.stringField1 = stringField1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.stringField1, false);
        SafeParcelWriter.writeLong(dest, 2, this.longField2);
        SafeParcelWriter.writeInt(dest, 3, this.intField3);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
