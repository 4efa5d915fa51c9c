package com.google.android.gms.signin.internal;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;

/**
 * Makes the sign-in parcelables of this package from their fields, through the constructors the
 * library keeps to the package (app.parcel.TypedParcelCreator reads them from parcels).
 */
public final class SignInParcels {
    private SignInParcels() {
    }

    public static zaa zaa(int versionCode, int connectionResultCode, Intent intent) {
        return new zaa(versionCode, connectionResultCode, intent);
    }

    public static zai zai(int versionCode, zat request) {
        return new zai(versionCode, request);
    }

    public static zak zak(int versionCode, ConnectionResult result, zav response) {
        return new zak(versionCode, result, response);
    }
}
