package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * A measurement event: its name (field 2), parameters (3), origin (4) and time in milliseconds
 * (5). Read back by TypedParcelCreator kind 10.
 */
public final class zzbh implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(10);

    public final String name;
    public final zzbc params;
    public final String origin;
    public final long timeMillis;

    public zzbh(String name, zzbc params, String origin, long timeMillis) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.params, flags, false);
        SafeParcelWriter.writeString(dest, 4, this.origin, false);
        SafeParcelWriter.writeLong(dest, 5, this.timeMillis);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
