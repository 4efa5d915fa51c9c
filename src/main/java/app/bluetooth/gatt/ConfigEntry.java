/*
 * Holds one configuration entry with local and gateway copies of its generation, revision and
 * deleted flag, plus its bytes. Data can be built in pieces: addFragment hands out one stream per
 * fragment, and buildFromFragments then joins them into data and drops the list. packedMeta packs
 * the gateway state into one int.
 */
package app.bluetooth.gatt;

import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ConfigEntry {
    public int id;
    public boolean deleted;
    public int generation;
    public int revision;
    public boolean gatewayDeleted;
    public int gatewayGeneration;
    public int gatewayRevision;
    public byte[] data;
    public ArrayList fragments;
    public long timestamp;

    /**
     * Creates the list on first use; each call appends a new fragment and returns its stream for
     * the caller to fill.
     */
    public BigEndianDataOutputStream addFragment(int index) {
        if (this.fragments == null) {
            this.fragments = new ArrayList();
        }
        Fragment fragment = new Fragment(index);
        this.fragments.add(fragment);
        return fragment.payload;
    }

    /**
     * Needs at least one addFragment since the last build, because fragments is null otherwise.
     */
    public void buildFromFragments() {
        // Capacity starts at 1 for the leading byte and adds each payload size plus 3, so
        // fragments of 4 and 10 bytes give 1 + 7 + 13 = 21.
        int totalSize = 1;
        Iterator fragments = this.fragments.iterator();
        while (fragments.hasNext()) {
            Fragment fragment = (Fragment) fragments.next();
            totalSize += fragment.payload.getCount() + 3;
        }
        BigEndianDataOutputStream result = new BigEndianDataOutputStream(totalSize);
        try {
            result.writeByte(1);
            Iterator iterator = this.fragments.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                fragment.writeTo(result);
            }
        } catch (IOException e) {
            DeviceLog.error(this + " buildFromFragments: " + e, e);
        }
        this.data = result.toByteArray2();
        this.fragments = null;
    }

    public int packedMeta() {
        // Generation takes bits 16 and up, revision bits 1 to 15 and deleted bit 0. Generation 2,
        // revision 5 and deleted give 131072 + 10 + 1 = 131083.
        int value = this.gatewayGeneration << 16;
        return value | this.gatewayRevision << 1 | (this.gatewayDeleted ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("Entry(type=");
        // The high bits pick the type and the low byte is shown as the id, so 0x0203 gives type
        // index 2 and id 3. Indexes outside ALL fall back to ConfigTypeUnit.
        int typeIndex = this.id >> 8;
        ConfigType type;
        if (typeIndex >= 0 && typeIndex < ConfigType.ALL.length) {
            type = ConfigType.ALL[typeIndex];
        } else {
            type = ConfigType.ConfigTypeUnit;
        }
        result.append(type).append(" id=").append(this.id & 0xFF).append(", gen/gatewayGen=").append(this.generation).append('/').append(this.gatewayGeneration).append(" rev/gatewayRev=").append(this.revision).append('/').append(this.gatewayRevision).append(" deleted/gatewayDeleted=").append(this.deleted).append('/').append(this.gatewayDeleted).append(", data=").append(UiUtils.bytesToHex(this.data));
        return result.toString();
    }
}
