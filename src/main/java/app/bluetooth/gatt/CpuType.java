/*
 * Lists the CPU families plus an unknown entry, and ALL caches values() for lookup by ordinal.
 */
package app.bluetooth.gatt;

public enum CpuType {
    CPU_nRF51,
    CPU_nRF52,
    CPU_unknown;

    public static final CpuType[] ALL = values();
}
