/*
 * Orders units by an ascending timestamp read from one of their records. Mode 0 uses the unit's
 * energy group and the energy_ts attribute; mode 1 uses its DALI bus record and _scan_ts. A unit
 * without the record gets Long.MAX_VALUE, so it sorts after every unit that has one and compares
 * equal to other units without one.
 */
package app.dali;

import java.util.Comparator;

import app.model.BaseRecord;
import app.model.Unit;

import veldenia.ambi.util.UiUtils;

public final class UnitTimestampComparator implements Comparator {
    public final int mode;
    public final String timestampKey;

    public UnitTimestampComparator(int n) {
        this.mode = n;
        switch (n) {
            case 1 :
                // Only mode 1 selects _scan_ts; every other mode uses energy_ts.
                this.timestampKey = "_scan_ts";
                return;
            default :
                this.timestampKey = "energy_ts";
                return;
        }
    }

    @Override
    public final int compare(Object left, Object right) {
        int mode = this.mode;
        Unit leftUnit = (Unit) left;
        Unit rightUnit = (Unit) right;
        switch (mode) {
            case 0 : {
                BaseRecord leftRecord = leftUnit.getEnergyGroup();
                BaseRecord rightRecord = rightUnit.getEnergyGroup();
                String key = this.timestampKey;
                long rightTs = Long.MAX_VALUE;
                // units without a record sort last
                long leftTs = leftRecord != null ? UiUtils.parseTimestamp(leftRecord.getAttribute(key)) : Long.MAX_VALUE;
                if (rightRecord != null) {
                    rightTs = UiUtils.parseTimestamp(rightRecord.getAttribute(key));
                }
                // The comparison uses < and > instead of subtraction, so large values such as
                // Long.MAX_VALUE cannot overflow the result.
                if (leftTs > rightTs) {
                    return 1;
                }
                if (leftTs < rightTs) return -1;
                return 0;
            }
            default : {
                // The same logic as above, applied to the bus record with the key chosen in the
                // constructor.
                BaseRecord leftRecord = leftUnit.getDaliBus();
                BaseRecord rightRecord = rightUnit.getDaliBus();
                String key = this.timestampKey;
                long rightTs = Long.MAX_VALUE;
                long leftTs = leftRecord != null ? UiUtils.parseTimestamp(leftRecord.getAttribute(key)) : Long.MAX_VALUE;
                if (rightRecord != null) {
                    rightTs = UiUtils.parseTimestamp(rightRecord.getAttribute(key));
                }
                if (leftTs > rightTs) {
                    return 1;
                }
                if (leftTs < rightTs) return -1;
                return 0;
            }
        }
    }
}
