/*
 * Applies a finished request's result to a device's group mask by setting or clearing one bit. For
 * example, mask 0b0101 with bit 1 and set true becomes 0b0111.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;

public final class BitUpdateCallback implements RequestVerifier 
{
	public final int bit;
	public final boolean set;
	public final DaliDevice device;
	
	public BitUpdateCallback(DaliDevice requester, boolean set, int bit)
	{
		super();
		this.device= requester;
		this.set= set;
		this.bit= bit;
	}

	@Override
	public final void verify(DaliRequest rq) 
	{
		DaliDevice device= this.device;
		int flags= device.groups;
		// A negative mask is left unchanged, so the bit is only applied to a mask that is zero or
		// positive.
		if (flags >= 0) {
			if (set) {
				device.setGroups(flags | 1 << bit);
			}
			else {
				device.setGroups(flags & ~(1 << bit));
			}
		}
	}
}
