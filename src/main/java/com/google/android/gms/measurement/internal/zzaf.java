package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.parcel.TypedParcelCreator;

/**
 * A conditional measurement user property: package (field 2), origin (3), the attribute (4), when
 * it was created (5), whether it is active (6), the event that triggers it (7), the event sent on
 * time-out (8), the trigger time-out (9), the event sent when triggered (10), its time to live
 * (11) and the event sent when it expires (12). Read back by TypedParcelCreator kind 7.
 */
public final class zzaf implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator(7);

    public final String packageName;
    public final String origin;
    public final zzok attribute;
    public final long creationTime;
    public final boolean active;
    public final String triggerEventName;
    public final zzbh timedOutEvent;
    public final long triggerTimeout;
    public final zzbh triggeredEvent;
    public final long timeToLive;
    public final zzbh expiredEvent;

    public zzaf(String packageName, String origin, zzok attribute, long creationTime, boolean active, String triggerEventName, zzbh timedOutEvent, long triggerTimeout, zzbh triggeredEvent, long timeToLive, zzbh expiredEvent) {
        this.packageName = packageName;
        this.origin = origin;
        this.attribute = attribute;
        this.creationTime = creationTime;
        this.active = active;
        this.triggerEventName = triggerEventName;
        this.timedOutEvent = timedOutEvent;
        this.triggerTimeout = triggerTimeout;
        this.triggeredEvent = triggeredEvent;
        this.timeToLive = timeToLive;
        this.expiredEvent = expiredEvent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.packageName, false);
        SafeParcelWriter.writeString(dest, 3, this.origin, false);
        SafeParcelWriter.writeParcelable(dest, 4, this.attribute, flags, false);
        SafeParcelWriter.writeLong(dest, 5, this.creationTime);
        SafeParcelWriter.writeBoolean(dest, 6, this.active);
        SafeParcelWriter.writeString(dest, 7, this.triggerEventName, false);
        SafeParcelWriter.writeParcelable(dest, 8, this.timedOutEvent, flags, false);
        SafeParcelWriter.writeLong(dest, 9, this.triggerTimeout);
        SafeParcelWriter.writeParcelable(dest, 10, this.triggeredEvent, flags, false);
        SafeParcelWriter.writeLong(dest, 11, this.timeToLive);
        SafeParcelWriter.writeParcelable(dest, 12, this.expiredEvent, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
