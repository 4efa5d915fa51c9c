package sorting;

import java.util.Comparator;

import org.json.JSONObject;

import app.dali.DaliDevice;
import app.device.Device;
import app.model.Cell;
import app.model.FixtureControl;
import app.model.SceneMember;
import app.model.Unit;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;

/**
 * The orders the lists of the app are sorted in; the kind given to the constructor picks one:
 * 0 history items, newest first; 2 and 8 Bluetooth devices, higher signal quality first (8 lists
 * the nearest unit first); 5 Bluetooth devices in the devices' own order; 3 units by ascending
 * device id; 4 scene members by ascending device id of their unit; 6 and 7 value segments by descending "min"; 9 cells by name; 10 DALI devices by
 * ascending bus address; 12 units by their index; 13 controls by their bit offset; 14, 15 and 16 units by name
 * (14 the switches and 16 the active units of a network).
 */
public final class CommandComparator implements Comparator {
    public final int kind;

    public CommandComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0 :
                return Long.compare(((NetworkHistoryItem) right).timestamp, ((NetworkHistoryItem) left).timestamp);
            case 2 :
            case 8 :
                return Float.compare(((Device) right).getSignalQuality(), ((Device) left).getSignalQuality());
            case 5 :
                return ((Comparable) left).compareTo(right);
            case 3 :
                return Integer.compare(((Unit) left).deviceId, ((Unit) right).deviceId);
            case 4 :
                return Integer.compare(((SceneMember) left).unit.deviceId, ((SceneMember) right).unit.deviceId);
            case 6 :
            case 7 :
                // A later segment ends just below the min of the one before it, so the highest
                // min comes first.
                return Integer.compare(((JSONObject) right).optInt("min", 0), ((JSONObject) left).optInt("min", 0));
            case 9 :
                return nameOf(((Cell) left).name).compareToIgnoreCase(nameOf(((Cell) right).name));
            case 10 :
                return Integer.compare(((DaliDevice) left).address, ((DaliDevice) right).address);
            case 12 :
                return Integer.compare(((Unit) left).getIndex(), ((Unit) right).getIndex());
            case 13 :
                return Integer.compare(((FixtureControl) left).bitOffset, ((FixtureControl) right).bitOffset);
            case 14 :
            case 15 :
            case 16 :
                return nameOf(((Unit) left).name()).compareToIgnoreCase(nameOf(((Unit) right).name()));
            default :
                throw new IllegalStateException("unknown comparator kind " + this.kind);
        }
    }

    private static String nameOf(String name) {
        return name != null ? name : "";
    }
}
