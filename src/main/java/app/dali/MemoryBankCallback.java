/*
 * Runs after a DALI request step and handles its result according to kind. Kind 1 reads a bank's
 * length byte, then queues a data read with a kind 2 callback that joins the three-byte header to
 * the read data. Kind 0 reassigns device addresses, and the remaining kinds report a scanner's
 * buffer.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.ReadCallback;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;
import app.window.Range;
import veldenia.ambi.util.UiUtils;

/**
 * Request step callback: kind 0 stores addresses, kind 1 reads the length
 * of a memory bank, kind 2 delivers the memory bank data, any other kind
 * reports a scanner read.
*/
public final class MemoryBankCallback implements RequestVerifier 
{
	public final int bank;
	public final int kind;
	public final int address;
	public final Object source;
	public final Object callback;
	
	public MemoryBankCallback(DaliDevice source, int internalAddress, DaliDevice device, int as)
	{
		this.kind= 0;
		this.source= source;
		// In kind 0, bank holds the address given to source, and address holds the one given to
		// the device.
		this.bank= internalAddress;
		this.callback= device;
		this.address= as;
	}
	
	public MemoryBankCallback(int bank, Range layout, int address, ReadCallback callback)
	{
		this.kind= 1;
		this.bank= bank;
		this.address= address;
		this.source= layout;
		this.callback= callback;
	}

	public MemoryBankCallback(Object key, int bank, int address, ReadCallback callback, int kind)
	{
		this.kind= kind;
		this.source= key;
		this.bank= bank;
		this.address= address;
		this.callback= callback;
	}
	
	@Override
	public final void verify(DaliRequest rq) 
	{
		switch (kind)
		{
			case 0:
				 {
					int putAddr= bank;
					DaliDevice source= (DaliDevice) this.source;
					if (source != null && source.isAddressable()) {
						source.address= putAddr;
						source.setAttribute(Integer.toString(putAddr), "address");
					}
					DaliDevice device= (DaliDevice) this.callback;
					device.address= address;
					device.setAttribute(Integer.toString(address), "address");
				}
				return;
			case 1:
			{
				byte[] mb= rq.requestBuffer.toByteArray2();
				if ((rq.status & 1) !=0 
					&& (mb == null || mb.length == 0))
				{
					DeviceLog.info("MB"+ bank +" is n/a");
					return;
				}
				
				Range layout= (Range) this.source;
				final int si= 	layout.start;		
				// The length byte at layout.start must lie inside the reply, otherwise nothing
				// happens.
				if (mb == null || mb.length <= si) {
					return;
				}

				mb= mb.clone();
				// The length byte is the last index, so 0x1A gives 27 bytes. Bank 0 is capped at
				// 27 bytes and bank 1 at 120 bytes.
				int mbL= mb[si] & 0xff;
				int length= mbL + 1;
				
				DeviceLog.info("Full Membank size: " + length);
				if (bank == 0) {
					length= Math.min(length, 27);
				}
				if (bank == 1) {
					length= Math.min(length, 26 + 13 + 81);
				}
				if (length >= 4 && length <= 255 && mb.length>= 3)
				{
					rq.resetState();
					rq.reset();
					// The data read starts after the three header bytes, and the clone becomes the
					// header for kind 2.
					int readAt= 3, readLen= length - 3;
					rq.readMembank(address, bank, readAt, readLen);
					if (callback != null) {
						rq.enqueue(new MemoryBankCallback(mb, bank, address,
								(ReadCallback) callback, 2));
					}
				} 
				else {
					DeviceLog.info("Membank "+ bank +" appears not-present " + UiUtils.toHex(mb));
				}
			}
			break;
			case 2:
			{
				boolean success= rq.ready;
				byte[] mb0= (byte[]) source;
				byte[] mbX;
				// Only a successful read with a three-byte header is joined to it; otherwise the
				// header alone is delivered.
				if (success && mb0.length == 3)
				{
					byte[] mb1= rq.requestBuffer.toByteArray2();
					mbX= new byte[mb1.length + 3];

					System.arraycopy(mb0, 0, mbX, 0, 3);
					System.arraycopy(mb1, 0, mbX, 3, mb1.length);
				}
				else {
					mbX= mb0;
				}
				DeviceLog.info("MB"+ bank + " data on A"+ address + ": " + UiUtils.toHex(mb0));
				((ReadCallback)callback).onRead(success, mbX);
			}
			break;
			default:
			{
				DaliScanner sc= (DaliScanner) this.source;
				if (!rq.ready) {
					DeviceLog.info("Read of MEMBANK " + bank + " at #" + address +" FAILED");
				}
				// A status above 1 delivers null. An aborted scan always reports success.
				byte[] read= rq.status > 1 ? null : sc.memoryBank;
				
				if (!sc.aborted) {
					((ReadCallback) callback).onRead(rq.ready || sc.aborted, read);
					return;
				}
				((ReadCallback) callback).onRead(true, read);
			}
		}
	}
}
