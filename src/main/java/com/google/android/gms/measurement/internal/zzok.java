package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * A measurement user attribute: version (field 1), name (2), time set (3) and its value as a long
 * (4), float (5), string (6) or double (8), with its origin (7). The boxed values are null when
 * unset. Read back by TypedParcelCreator kind 13.
 */
public final class zzok implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(13);

    public final int version;
    public final String name;
    public final long timeMillis;
    public final Long longValue;
    public final Float floatValue;
    public final String stringValue;
    public final String origin;
    public final Double doubleValue;

    public zzok(int version, String name, long timeMillis, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        this.version = version;
        this.name = name;
        this.timeMillis = timeMillis;
        this.longValue = longValue;
        this.floatValue = floatValue;
        this.stringValue = stringValue;
        this.origin = origin;
        this.doubleValue = doubleValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.writeLong(dest, 3, this.timeMillis);
        SafeParcelWriter.writeLongObject(dest, 4, this.longValue, false);
        SafeParcelWriter.writeFloatObject(dest, 5, this.floatValue, false);
        SafeParcelWriter.writeString(dest, 6, this.stringValue, false);
        SafeParcelWriter.writeString(dest, 7, this.origin, false);
        SafeParcelWriter.writeDoubleObject(dest, 8, this.doubleValue, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
