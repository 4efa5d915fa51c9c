/*
 * Holds an ordered list of triggers and writes them in a compact big-endian binary form. writeTo
 * writes a count byte, then for each trigger a length-prefixed condition block followed by a
 * length-prefixed action block. Each length byte is written as 0 first and overwritten once the
 * size of its block is known. sortedByTime and removeById order and filter the list through
 * separate key and filter objects.
 */
package app.model;

import app.filter.RemovalFilter;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.sort.LongSortKey;
import types.ControlTypes;
import net.torranor.TriggerCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class TriggerList {
    public final ArrayList triggers = new ArrayList();

    public TriggerList() {
    }

    public TriggerList(final List<Trigger> triggers) {
        this.triggers.clear();
        this.triggers.addAll(triggers);
    }

    public void add(final Trigger trigger) {
        this.triggers.add(trigger);
    }

    public void writeTo(BigEndianDataOutputStream output) throws IOException {
        output.writeByte(this.triggers.size());

        for (final Trigger trigger : (ArrayList<Trigger>) this.triggers) {
            try {
                // pos1 marks the condition length byte, which is overwritten after the condition
                // block is written.
                int pos1 = output.getCount();
                output.writeByte(0);
                
                final TriggerCondition condition = trigger.condition;
                int conditionRaw = condition.type;
                int conditionType = ControlTypes.code(conditionRaw);
                
                output.writeByte(conditionType);
                
                // Write trigger data based on condition type
                switch (conditionType) {
                    // Codes 6 to 10 add a 4-byte schedule bitfield, and codes 11 to 15 add the
                    // bitfield plus a 2-byte argument. Other codes carry only the type byte. A
                    // missing schedule is written as 0.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        DateTimeSchedule schedule6 = (DateTimeSchedule) condition.schedule;
                        output.writeInt(schedule6 != null ? schedule6.toBits() : 0);
                        break;
                    
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        DateTimeSchedule schedule11 = (DateTimeSchedule) condition.schedule;
                        output.writeInt(schedule11 != null ? schedule11.toBits() : 0);
                        output.writeShort(condition.argument);
                        break;
                    
                    default:
                        break;
                }
                
                int currentPos = output.getCount();
                // The length counts only the bytes after the length byte: 1 type byte + 4 + 2 = 7
                // for code 11, 5 for code 6, and 1 for codes with no data.
                output.writeByteAt(currentPos - pos1 - 1, pos1);
                
                int pos2 = output.getCount();
                output.writeByte(0);  // Placeholder
                
                ArrayList<Action> actionsCopy;
                // The actions are copied under the list's monitor, the same lock Trigger.create
                // uses, and written from the copy so the lock is not held during output.
                synchronized (trigger.actions) {
                    actionsCopy = new ArrayList(trigger.actions);
                }
                for (Action action : actionsCopy) {
                    action.writeTo(output);
                }
                
                // The action block length is patched the same way and counts every byte the
                // actions wrote.
                output.writeByteAt(output.getCount() - pos2 - 1, pos2);
                
            } catch (IOException e) {
                // A failing trigger is logged and the loop moves on; any bytes already written for
                // it stay in the output.
                DeviceLog.error(trigger + " export: " + e, e);
            }
        }
    }

    /**
     * Returns a new sorted list and leaves triggers in its order. Ties on the first key are broken
     * by the long key, and the stable stream sort keeps equal elements in their relative order.
     */
    public List<Trigger> sortedByTime() {
        return (List) triggers.stream()
        .sorted(Comparator.comparing(new SortKeyFunction(9)).thenComparingLong(new LongSortKey()))
        .collect(Collectors.toList());
    }

    public void removeById(final long id) {
        // Removes every trigger for which the RemovalFilter built from id returns true.
        this.triggers.removeIf(new RemovalFilter(1, id));
    }
}
