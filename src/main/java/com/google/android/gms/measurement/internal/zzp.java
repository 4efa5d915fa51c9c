package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

import app.parcel.TypedParcelCreator;

/**
 * The app's metadata as handed to the measurement service (TaskRunner passes it along with a
 * conditional-property query): 32 values under safe-parcel fields 2 to 36, each field named by its
 * type and number as TypedParcelCreator kind 12 reads them. Unset boolean 21 stays null.
 */
public final class zzp implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(12);
    public final String stringField2;
    public final String stringField3;
    public final String stringField4;
    public final String stringField5;
    public final long longField6;
    public final long longField7;
    public final String stringField8;
    public final boolean boolField9;
    public final boolean boolField10;
    public final long longField11;
    public final String stringField12;
    public final long longField13;
    public final long longField14;
    public final int intField15;
    public final boolean boolField16;
    public final boolean boolField18;
    public final String stringField19;
    public final Boolean boolField21;
    public final long longField22;
    public final List<String> listField23;
    public final String stringField24;
    public final String stringField25;
    public final String stringField26;
    public final String stringField27;
    public final boolean boolField28;
    public final long longField29;
    public final int intField30;
    public final String stringField31;
    public final int intField32;
    public final long longField34;
    public final String stringField35;
    public final String stringField36;

    public zzp(String stringField2, String stringField3, String stringField4, String stringField5,
            long longField6, long longField7, String stringField8, boolean boolField9,
            boolean boolField10, long longField11, String stringField12, long longField13,
            long longField14, int intField15, boolean boolField16, boolean boolField18,
            String stringField19, Boolean boolField21, long longField22, List<String> listField23,
            String stringField24, String stringField25, String stringField26, String stringField27,
            boolean boolField28, long longField29, int intField30, String stringField31,
            int intField32, long longField34, String stringField35, String stringField36) {
        this.stringField2 = stringField2;
        this.stringField3 = stringField3;
        this.stringField4 = stringField4;
        this.stringField5 = stringField5;
        this.longField6 = longField6;
        this.longField7 = longField7;
        this.stringField8 = stringField8;
        this.boolField9 = boolField9;
        this.boolField10 = boolField10;
        this.longField11 = longField11;
        this.stringField12 = stringField12;
        this.longField13 = longField13;
        this.longField14 = longField14;
        this.intField15 = intField15;
        this.boolField16 = boolField16;
        this.boolField18 = boolField18;
        this.stringField19 = stringField19;
        this.boolField21 = boolField21;
        this.longField22 = longField22;
        this.listField23 = listField23;
        this.stringField24 = stringField24;
        this.stringField25 = stringField25;
        this.stringField26 = stringField26;
        this.stringField27 = stringField27;
        this.boolField28 = boolField28;
        this.longField29 = longField29;
        this.intField30 = intField30;
        this.stringField31 = stringField31;
        this.intField32 = intField32;
        this.longField34 = longField34;
        this.stringField35 = stringField35;
        this.stringField36 = stringField36;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.stringField2, false);
        SafeParcelWriter.writeString(dest, 3, this.stringField3, false);
        SafeParcelWriter.writeString(dest, 4, this.stringField4, false);
        SafeParcelWriter.writeString(dest, 5, this.stringField5, false);
        SafeParcelWriter.writeLong(dest, 6, this.longField6);
        SafeParcelWriter.writeLong(dest, 7, this.longField7);
        SafeParcelWriter.writeString(dest, 8, this.stringField8, false);
        SafeParcelWriter.writeBoolean(dest, 9, this.boolField9);
        SafeParcelWriter.writeBoolean(dest, 10, this.boolField10);
        SafeParcelWriter.writeLong(dest, 11, this.longField11);
        SafeParcelWriter.writeString(dest, 12, this.stringField12, false);
        SafeParcelWriter.writeLong(dest, 13, this.longField13);
        SafeParcelWriter.writeLong(dest, 14, this.longField14);
        SafeParcelWriter.writeInt(dest, 15, this.intField15);
        SafeParcelWriter.writeBoolean(dest, 16, this.boolField16);
        SafeParcelWriter.writeBoolean(dest, 18, this.boolField18);
        SafeParcelWriter.writeString(dest, 19, this.stringField19, false);
        SafeParcelWriter.writeBooleanObject(dest, 21, this.boolField21, false);
        SafeParcelWriter.writeLong(dest, 22, this.longField22);
        SafeParcelWriter.writeStringList(dest, 23, this.listField23, false);
        SafeParcelWriter.writeString(dest, 24, this.stringField24, false);
        SafeParcelWriter.writeString(dest, 25, this.stringField25, false);
        SafeParcelWriter.writeString(dest, 26, this.stringField26, false);
        SafeParcelWriter.writeString(dest, 27, this.stringField27, false);
        SafeParcelWriter.writeBoolean(dest, 28, this.boolField28);
        SafeParcelWriter.writeLong(dest, 29, this.longField29);
        SafeParcelWriter.writeInt(dest, 30, this.intField30);
        SafeParcelWriter.writeString(dest, 31, this.stringField31, false);
        SafeParcelWriter.writeInt(dest, 32, this.intField32);
        SafeParcelWriter.writeLong(dest, 34, this.longField34);
        SafeParcelWriter.writeString(dest, 35, this.stringField35, false);
        SafeParcelWriter.writeString(dest, 36, this.stringField36, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
