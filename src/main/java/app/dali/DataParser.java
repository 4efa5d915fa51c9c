/*
 * A callback that decodes one reply and writes its values into the owning reader, with mode
 * choosing the layout. Mode 0 fills the operating time and the sequencer's current and max, mode 1
 * fills queue.z, and any other mode fills queue.x and queue.y. A reading equal to one of the top
 * two values of its field width is not written, so the earlier value stays.
 */
package app.dali;

import app.bluetooth.gatt.DataCallback;
import app.model.Vector3;

import veldenia.ambi.util.UiUtils;

public final class DataParser implements DataCallback {
    public final int mode;
    public final TridonicDeviceReader owner;

    public DataParser(TridonicDeviceReader driverStatusReader, int i) {
        this.mode = i;
        this.owner = driverStatusReader;
    }

    @Override
    public final void onData(byte[] data) {
        switch (this.mode) {
            case 0 :
                TridonicDeviceReader reader = this.owner;
                reader.getClass();
                long longVal = UiUtils.readUnsigned(data, 0, 3);
                // values at or above 16777214 mark a missing reading
                if (longVal < 16777214L) {
                    // Bytes 0 to 2 are multiplied by 60; for example, 100 gives 6000. The largest
                    // value kept, 16777213, gives 1006632780, which still fits in an int.
                    reader.statusBuffer.operatingTime = ((int) longVal) * 60;
                }
                int firstValue = (int) UiUtils.readUnsigned(data, 3, 1);
                int secondValue = (int) UiUtils.readUnsigned(data, 4, 1);
                // both values zero are treated as unset
                boolean unset = firstValue == 0 && secondValue == 0;
                // Unset readings are stored as 255 in both fields; a single zero on its own is
                // kept as it is.
                firstValue = unset ? 255 : firstValue;
                secondValue = unset ? 255 : secondValue;
                reader.sequencer.current = firstValue;
                reader.sequencer.max = secondValue;
                break;
            case 1 :
                reader = this.owner;
                reader.getClass();
                longVal = UiUtils.readUnsigned(data, 0, 3);
                if (longVal >= 16777214L) break;
                // The raw value is scaled by 1/64; for example, 128 gives 2.0. The top two 3-byte
                // values leave z unchanged.
                reader.queue.z = (longVal / 64.0);
                break;
            default :
                reader = this.owner;
                reader.getClass();
                long firstWord = UiUtils.readUnsigned(data, 0, 4);
                long secondWord = UiUtils.readUnsigned(data, 4, 4);
                Vector3 vector3 = reader.queue;
                // Each 4-byte word is checked separately, so a missing x does not stop y from
                // being set. y is in thousandths; for example, 2500 gives 2.5.
                if (firstWord < 4294967294L) {
                    vector3.x = firstWord;
                }
                if (secondWord >= 4294967294L) break;
                vector3.y = (secondWord / 1000.0);
        }
    }
}
