package app.parcel;

import com.google.android.gms.maps.model.BitmapDescriptor;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import veldenia.ambi.ui.help.items.IconHelpItem;
import veldenia.ambi.ui.help.items.TextHelpItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzak;
import com.google.android.gms.measurement.internal.zzbc;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zznk;
import com.google.android.gms.measurement.internal.zzok;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.signin.internal.SignInParcels;

import java.util.ArrayList;

import app.check.TriStateBoolean;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable.Creator shared by several parcelable types; {@code kind} selects which one.
 * Most types are read as a stream of numbered fields, each preceded by a header.
 */
public final class TypedParcelCreator
implements Parcelable.Creator {
    public final int kind;

    public TypedParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Object object;
        switch (this.kind) {
            case 0: {
                object = new IconHelpItem(parcel);
                return object;
            }
            case 1: {
                object = new TextHelpItem(parcel);
                return object;
            }
            case 2: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int intField4 = 0;
                int intField23 = 0;
                byte flag2 = -1;
                byte flag3 = -1;
                CameraPosition position = null;
                byte flag6 = -1;
                byte flag7 = -1;
                byte flag8 = -1;
                byte flag9 = -1;
                byte flag10 = -1;
                byte flag11 = -1;
                byte flag12 = -1;
                byte flag14 = -1;
                byte flag15 = -1;
                byte flag19 = -1;
                Float floatField16 = null;
                Float floatField17 = null;
                LatLngBounds bounds = null;
                Integer intField20 = null;
                String stringField21 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            flag2 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 3: {
                            flag3 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 4: {
                            intField4 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 5: {
                            position = SafeParcelReader.createParcelable(parcel, header, CameraPosition.CREATOR);
                            continue;
                        }
                        case 6: {
                            flag6 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 7: {
                            flag7 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 8: {
                            flag8 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 9: {
                            flag9 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 10: {
                            flag10 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 11: {
                            flag11 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 12: {
                            flag12 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 14: {
                            flag14 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 15: {
                            flag15 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 16: {
                            floatField16 = SafeParcelReader.readFloatObject(parcel, header);
                            continue;
                        }
                        case 17: {
                            floatField17 = SafeParcelReader.readFloatObject(parcel, header);
                            continue;
                        }
                        case 18: {
                            bounds = SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                            continue;
                        }
                        case 19: {
                            flag19 = SafeParcelReader.readByte(parcel, header);
                            continue;
                        }
                        case 20: {
                            // An empty field reads as null.
                            intField20 = SafeParcelReader.readIntegerObject(parcel, header);
                            continue;
                        }
                        case 21: {
                            stringField21 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 23: {
                            intField23 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                MapOptionFields googleMapOptions = new MapOptionFields(0);
                googleMapOptions.r = -1;
                googleMapOptions.C = null;
                googleMapOptions.D = null;
                googleMapOptions.E = null;
                googleMapOptions.G = null;
                googleMapOptions.H = null;
                googleMapOptions.p = TriStateBoolean.toBoolean(flag2);
                googleMapOptions.q = TriStateBoolean.toBoolean(flag3);
                googleMapOptions.r = intField4;
                googleMapOptions.s = position;
                googleMapOptions.t = TriStateBoolean.toBoolean(flag6);
                googleMapOptions.u = TriStateBoolean.toBoolean(flag7);
                googleMapOptions.v = TriStateBoolean.toBoolean(flag8);
                googleMapOptions.w = TriStateBoolean.toBoolean(flag9);
                googleMapOptions.x = TriStateBoolean.toBoolean(flag10);
                googleMapOptions.y = TriStateBoolean.toBoolean(flag11);
                googleMapOptions.z = TriStateBoolean.toBoolean(flag12);
                googleMapOptions.A = TriStateBoolean.toBoolean(flag14);
                googleMapOptions.B = TriStateBoolean.toBoolean(flag15);
                googleMapOptions.C = floatField16;
                googleMapOptions.D = floatField17;
                googleMapOptions.E = bounds;
                googleMapOptions.F = TriStateBoolean.toBoolean(flag19);
                googleMapOptions.G = intField20;
                googleMapOptions.H = stringField21;
                googleMapOptions.I = intField23;
                return googleMapOptions.build();
            }
            case 3: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                float zoom = 0.0f;
                float bearing = 0.0f;
                LatLng target = null;
                float tilt = 0.0f;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            target = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            continue;
                        }
                        case 3: {
                            zoom = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 4: {
                            tilt = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 5: {
                            bearing = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new CameraPosition(target, zoom, tilt, bearing);
            }
            case 4: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                LatLng southwest = null;
                LatLng northeast = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            southwest = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            continue;
                        }
                        case 3: {
                            northeast = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new LatLngBounds(southwest, northeast);
            }
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                double latitude = 0.0;
                double longitude = 0.0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            latitude = SafeParcelReader.readDouble(parcel, header);
                            continue;
                        }
                        case 3: {
                            longitude = SafeParcelReader.readDouble(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new LatLng(latitude, longitude);
            }
            case 6: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean boolField8 = false;
                boolean boolField9 = false;
                boolean boolField10 = false;
                int intField17 = 0;
                int intField19 = 0;
                float floatField14 = 1.0f;
                float floatField12 = 0.5f;
                LatLng position = null;
                String stringField3 = null;
                String stringField4 = null;
                IBinder iconBinder = null;
                float floatField6 = 0.0f;
                float floatField7 = 0.0f;
                IBinder viewBinder = null;
                float floatField11 = 0.0f;
                float floatField13 = 0.0f;
                float floatField15 = 0.0f;
                String stringField20 = null;
                float floatField21 = 0.0f;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            position = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            continue;
                        }
                        case 3: {
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 4: {
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 5: {
                            iconBinder = SafeParcelReader.readIBinder(parcel, header);
                            continue;
                        }
                        case 6: {
                            floatField6 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 7: {
                            floatField7 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 8: {
                            boolField8 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 9: {
                            boolField9 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 10: {
                            boolField10 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 11: {
                            floatField11 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 12: {
                            floatField12 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 13: {
                            floatField13 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 14: {
                            floatField14 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 15: {
                            floatField15 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        case 17: {
                            intField17 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 18: {
                            viewBinder = SafeParcelReader.readIBinder(parcel, header);
                            continue;
                        }
                        case 19: {
                            intField19 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 20: {
                            stringField20 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 21: {
                            floatField21 = SafeParcelReader.readFloat(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                MarkerFields markerOptions = new MarkerFields();
                markerOptions.t = 0.5f;
                markerOptions.u = 1.0f;
                markerOptions.w = true;
                markerOptions.x = false;
                markerOptions.y = 0.0f;
                markerOptions.z = 0.5f;
                markerOptions.A = 0.0f;
                markerOptions.B = 1.0f;
                markerOptions.D = 0;
                markerOptions.p = position;
                markerOptions.q = stringField3;
                markerOptions.r = stringField4;
                if (iconBinder == null) {
                    markerOptions.s = null;
                } else {
                    markerOptions.s = new BitmapDescriptor(IObjectWrapper.Stub.asInterface(iconBinder));
                }
                markerOptions.t = floatField6;
                markerOptions.u = floatField7;
                markerOptions.v = boolField8;
                markerOptions.w = boolField9;
                markerOptions.x = boolField10;
                markerOptions.y = floatField11;
                markerOptions.z = floatField12;
                markerOptions.A = floatField13;
                markerOptions.B = floatField14;
                markerOptions.C = floatField15;
                markerOptions.F = intField19;
                markerOptions.D = intField17;
                IObjectWrapper viewWrapper = IObjectWrapper.Stub.asInterface(viewBinder);
                markerOptions.E = viewWrapper == null ? null : (View)ObjectWrapper.unwrap(viewWrapper);
                markerOptions.G = stringField20;
                markerOptions.H = floatField21;
                return markerOptions.build();
            }
            case 7: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                zzok parcelableField4 = null;
                String stringField7 = null;
                zzbh parcelableField8 = null;
                zzbh parcelableField10 = null;
                zzbh parcelableField12 = null;
                long longField5 = 0L;
                long longField9 = 0L;
                long longField11 = 0L;
                boolean boolField6 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 3: {
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 4: {
                            parcelableField4 = (zzok)SafeParcelReader.createParcelable(parcel, header, zzok.CREATOR);
                            continue;
                        }
                        case 5: {
                            longField5 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 6: {
                            boolField6 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 7: {
                            stringField7 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 8: {
                            parcelableField8 = (zzbh)SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                            continue;
                        }
                        case 9: {
                            longField9 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 10: {
                            parcelableField10 = (zzbh)SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                            continue;
                        }
                        case 11: {
                            longField11 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 12: {
                            parcelableField12 = (zzbh)SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzaf(stringField2, stringField3, parcelableField4, longField5, boolField6, stringField7, parcelableField8, longField9, parcelableField10, longField11, parcelableField12);
            }
            case 8: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char)header != '\u0001') {
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    bundle = SafeParcelReader.createBundle(parcel, header);
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzak(bundle);
            }
            case 9: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char)header != '\u0002') {
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    bundle = SafeParcelReader.createBundle(parcel, header);
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzbc(bundle);
            }
            case 10: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                zzbc parcelableField3 = null;
                String stringField4 = null;
                long longField5 = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 3: {
                            parcelableField3 = (zzbc)SafeParcelReader.createParcelable(parcel, header, zzbc.CREATOR);
                            continue;
                        }
                        case 4: {
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 5: {
                            longField5 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzbh(stringField2, parcelableField3, stringField4, longField5);
            }
            case 11: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField1 = null;
                long longField2 = 0L;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            stringField1 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 2: {
                            longField2 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 3: {
                            intField3 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zznk(intField3, longField2, stringField1);
            }
            case 12: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                String stringField8 = null;
                String stringField12 = null;
                String stringField19 = null;
                Boolean boolField21 = null;
                ArrayList<String> listField23 = null;
                String stringField24 = null;
                String stringField27 = null;
                String stringField35 = null;
                long longField6 = 0L;
                long longField7 = 0L;
                long longField13 = 0L;
                long longField14 = 0L;
                long longField22 = 0L;
                long longField29 = 0L;
                long longField34 = 0L;
                boolean boolField9 = true;
                boolean boolField16 = true;
                boolean boolField10 = false;
                int intField15 = 0;
                boolean boolField18 = false;
                boolean boolField28 = false;
                int intField32 = 0;
                long longField11 = -2147483648L;
                String stringField25 = "";
                String stringField26 = "";
                String stringField31 = "";
                String stringField36 = "";
                int intField30 = 100;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 2: {
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 3: {
                            stringField3 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 4: {
                            stringField4 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 5: {
                            stringField5 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 6: {
                            longField6 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 7: {
                            longField7 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 8: {
                            stringField8 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 9: {
                            boolField9 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 10: {
                            boolField10 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 11: {
                            longField11 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 12: {
                            stringField12 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 13: {
                            longField13 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 14: {
                            longField14 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 15: {
                            intField15 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 16: {
                            boolField16 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 18: {
                            boolField18 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 19: {
                            stringField19 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 21: {
                            // An empty field reads as null.
                            boolField21 = SafeParcelReader.readBooleanObject(parcel, header);
                            continue;
                        }
                        case 22: {
                            longField22 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 23: {
                            int size = SafeParcelReader.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                listField23 = null;
                                continue;
                            }
                            listField23 = parcel.createStringArrayList();
                            parcel.setDataPosition(start + size);
                            continue;
                        }
                        case 24: {
                            stringField24 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 25: {
                            stringField25 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 26: {
                            stringField26 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 27: {
                            stringField27 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 28: {
                            boolField28 = SafeParcelReader.readBoolean(parcel, header);
                            continue;
                        }
                        case 29: {
                            longField29 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 30: {
                            intField30 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 31: {
                            stringField31 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 32: {
                            intField32 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 34: {
                            longField34 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 35: {
                            stringField35 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 36: {
                            stringField36 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzp(stringField2, stringField3, stringField4, stringField5, longField6, longField7, stringField8, boolField9, boolField10, longField11, stringField12, longField13, longField14, intField15, boolField16, boolField18, stringField19, boolField21, longField22, listField23, stringField24,
                        stringField25, stringField26, stringField27, boolField28, longField29, intField30, stringField31, intField32, longField34, stringField35, stringField36);
            }
            case 13: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                Long longField4 = null;
                Float floatField5 = null;
                String stringField6 = null;
                String stringField7 = null;
                Double doubleField8 = null;
                long longField3 = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 3: {
                            longField3 = SafeParcelReader.readLong(parcel, header);
                            continue;
                        }
                        case 4: {
                            // An empty field reads as null.
                            longField4 = SafeParcelReader.readLongObject(parcel, header);
                            continue;
                        }
                        case 5: {
                            floatField5 = SafeParcelReader.readFloatObject(parcel, header);
                            continue;
                        }
                        case 6: {
                            stringField6 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 7: {
                            stringField7 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        case 8: {
                            // An empty field reads as null.
                            doubleField8 = SafeParcelReader.readDoubleObject(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzok(intField1, stringField2, longField3, longField4, floatField5, stringField6, stringField7, doubleField8);
            }
            case 14: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Intent intent = null;
                int intField1 = 0;
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            intField2 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 3: {
                            intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return SignInParcels.zaa(intField1, intField2, intent);
            }
            case 15: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<String> listField1 = null;
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            int size = SafeParcelReader.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                listField1 = null;
                                continue;
                            }
                            listField1 = parcel.createStringArrayList();
                            parcel.setDataPosition(start + size);
                            continue;
                        }
                        case 2: {
                            stringField2 = SafeParcelReader.createString(parcel, header);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zag(listField1, stringField2);
            }
            case 16: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                zat parcelableField2 = null;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            parcelableField2 = SafeParcelReader.createParcelable(parcel, header, zat.CREATOR);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return SignInParcels.zai(intField1, parcelableField2);
            }
            default: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                ConnectionResult result = null;
                int intField1 = 0;
                zav parcelableField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char)header) {
                        case 1: {
                            intField1 = SafeParcelReader.readInt(parcel, header);
                            continue;
                        }
                        case 2: {
                            result = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                            continue;
                        }
                        case 3: {
                            parcelableField3 = SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
                            continue;
                        }
                        default: {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return SignInParcels.zak(intField1, result, parcelableField3);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            default: {
                return new zak[size];
            }
            case 0: {
                return new IconHelpItem[size];
            }
            case 1: {
                return new TextHelpItem[size];
            }
            case 2: {
                return new GoogleMapOptions[size];
            }
            case 3: {
                return new CameraPosition[size];
            }
            case 4: {
                return new LatLngBounds[size];
            }
            case 5: {
                return new LatLng[size];
            }
            case 6: {
                return new MarkerOptions[size];
            }
            case 7: {
                return new zzaf[size];
            }
            case 8: {
                return new zzak[size];
            }
            case 9: {
                return new zzbc[size];
            }
            case 10: {
                return new zzbh[size];
            }
            case 11: {
                return new zznk[size];
            }
            case 12: {
                return new zzp[size];
            }
            case 13: {
                return new zzok[size];
            }
            case 14: {
                return new zaa[size];
            }
            case 15: {
                return new zag[size];
            }
            case 16: 
        }
        return new zai[size];
    }
}
