/*
 * Two Bluetooth helpers. checkBluetoothOn throws unless the adapter exists and reports STATE_ON.
 * uuidFromBytes turns a little-endian 2-, 4- or 16-byte UUID into a ParcelUuid, placing the short
 * forms on BASE_UUID.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.ParcelUuid;

import veldenia.ambi.pages.AddressFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Bluetooth UUID helpers.
 */
public abstract class BluetoothUuids
{
	public static void checkBluetoothOn(BluetoothAdapter adapter)
	{
		// A null adapter fails the same way as one that is off or still switching on or off.
		if ((adapter == null) || (adapter.getState() != BluetoothAdapter.STATE_ON))
			throw new IllegalStateException("Bluetooth Adapter is not turned ON");
	}

	public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

	/**
	 * Builds a UUID from little-endian 16-, 32- or 128-bit bytes; the short forms are placed on the base UUID.
	 */
	public static ParcelUuid uuidFromBytes(byte[] array)
	{
		long lsb, msb, x;
		final int len = array.length;
		if ((len != 2) && (len != 4) && (len != 16))
			throw new IllegalArgumentException(AddressFormat.format("uuidBytes length invalid - ", len));

		// A 16-byte array is the whole UUID in reversed byte order. Bytes 8..15, read
		// little-endian, become the high half, and bytes 0..7 become the low half.
		if (len == 16)
		{
			ByteBuffer uuidByteBuffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
			msb = uuidByteBuffer.getLong(8);
			lsb = uuidByteBuffer.getLong(0);
			return new ParcelUuid(new UUID(msb, lsb));
		}
		else if (len == 2)
		{
			// For example, bytes {0x0D, 0x18} give x = 0x180D.
			x = (array[0] & 0xFF) + ((array[1] & 0xFF) << 8);
		}
		else
		{
			x = (array[0] & 0xFF) + ((array[1] & 0xFF) << 8) + ((array[2] & 0xFF) << 16) + ((long)(array[3] & 0xFF) << 24);
		}

		// BASE_UUID's top 32 bits are zero, so adding x<<32 writes x there. 0x180D gives
		// 0000180D-0000-1000-8000-00805F9B34FB.
		msb = BASE_UUID.getUuid().getMostSignificantBits() + (x << 32);
		lsb = BASE_UUID.getUuid().getLeastSignificantBits();

		return new ParcelUuid(new UUID(msb, lsb));
	}
}
