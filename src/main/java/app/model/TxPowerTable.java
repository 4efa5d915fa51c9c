/*
 * Static lookups for transmit power. txPowerFromIndex turns a stored position into a code through
 * ControlTypes.table(3), and describeTxPower builds a distance and dBm label from arrays indexed
 * by ControlTypes.ToIndex.
 */
package app.model;

import types.ControlTypes;

public abstract class TxPowerTable {

	public static final String[] distances = { "45m", "45m", "35m", "30m", "25m", "20m", "15m", "8m", "2m" };
	public static final String[] dbmLabels = { "+4dBm", "+4dBm", "0dBm", "-4dBm", "-8dBm", "-12dBm", "-16dBm",
			"-20dBm", "-30dBm" };

	public static int txPowerFromIndex(int index) {
		// A negative or too large position gives 1.
		if (!(index < 0) && index < ControlTypes.table(3).length) {
			return ControlTypes.table(3)[index];
		} else {
			return 1;
		}
	}

	public static final String describeTxPower(int index) {
		// The same index picks from both arrays, which line up entry by entry.
		return distances[ControlTypes.ToIndex(index)] + " (" + dbmLabels[ControlTypes.ToIndex(index)] + ")";
	}
}
