/*
 * Bundles Bluetooth LE scan options and flattens them into a Parcel in a fixed order that the
 * Parcel constructor reads back. The first constructor fixes every option except the scan mode and
 * the report-delay bounds.
 */
package veldenia.ambi.core.bluetooth.scanner;


import android.os.Parcel;
import android.os.Parcelable;

public final class ScanSettings implements Parcelable {
    public static final Creator<ScanSettings> CREATOR = new ParcelCreator(6);
    public final int callbackFlags;
    public final boolean filtered;
    public final boolean ignoreDuplicates;
    public final boolean legacy;
    public final int matchMode;
    public final int numMatches;
    public final int phy;
    public final int scanMode;
    public final long reportDelay;
    public boolean active;
    public final long maxReportDelay, minReportDelay;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        boolean hasAliases = false;
        dest.writeInt(this.scanMode);
        dest.writeInt(this.matchMode);
        dest.writeLong(this.reportDelay);
        dest.writeInt(this.phy);
        dest.writeInt(this.numMatches);
        if (this.ignoreDuplicates) {
            hasAliases = true;
        }
        // ignoreDuplicates travels as the int 1 or 0 and is read back as "nonzero means true".
        dest.writeInt(hasAliases ? 1 : 0);
        dest.writeInt(this.callbackFlags);
        dest.writeInt(this.legacy ? 1 : 0);
        dest.writeInt(this.filtered ? 1 : 0);
        dest.writeLong(this.minReportDelay);
        dest.writeLong(this.maxReportDelay);
    }

    public ScanSettings(final int mode, final long min, final long max) {
        scanMode = mode;
        matchMode = 1;
        reportDelay = 0; numMatches= 3; phy = 1; ignoreDuplicates = true;
        callbackFlags = 255; legacy = true; filtered = true;
        active = true;
        // 10 × 1000 × 1000 × 1000 = 10,000,000,000 ns, which is ten seconds. The cast makes the
        // first factor a long, so the product does not overflow int. The interval below is 10 ×
        // 1000 = 10,000 µs.
        timeoutNanos = (long)10 * 1000 * 1000 * 1000;
        intervalMicros = (long)10 * 1000;
        minReportDelay = min; maxReportDelay = max;
    }

    public ScanSettings(final Parcel src) {
        scanMode = src.readInt();
        matchMode = src.readInt();
        reportDelay = src.readLong();
        phy = src.readInt();
        numMatches = src.readInt();
        // Fields are read in the same order writeToParcel writes them. Only the parcelled fields
        // are set, so active, intervalMicros and timeoutNanos keep their Java defaults of false
        // and 0.
        ignoreDuplicates = src.readInt() != 0;
        callbackFlags = src.readInt();
        legacy = src.readInt() == 1;
        filtered = src.readInt() == 1;
        minReportDelay = src.readLong();
        maxReportDelay = src.readLong();
    }

    public long intervalMicros, timeoutNanos;
}
