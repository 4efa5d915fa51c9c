package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * The parameters of a measurement event, kept as a Bundle (safe-parcel field 2). Read back by
 * TypedParcelCreator kind 9.
 */
public final class zzbc implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(9);

    public final Bundle params;

    public zzbc(Bundle params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBundle(dest, 2, this.params, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
