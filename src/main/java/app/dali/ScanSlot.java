/*
 * One energy scan target: a unit ID and a device index on its bus.
 */
package app.dali;

public final class ScanSlot {
    public int unitId;
    public int deviceIndex;
}
