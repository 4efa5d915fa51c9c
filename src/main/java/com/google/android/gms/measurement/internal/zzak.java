package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * A measurement parcel that carries one Bundle (safe-parcel field 1). Read back by
 * TypedParcelCreator kind 8.
 */
public final class zzak implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(8);

    public final Bundle bundle;

    public zzak(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBundle(dest, 1, this.bundle, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
