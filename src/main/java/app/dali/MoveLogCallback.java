/*
 * Logs an address move from A<from> to A<to> when its request step completes; it changes no state.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;

public final class MoveLogCallback implements RequestVerifier 
{
	public final int from;
	public final int to;
	
	public MoveLogCallback(int from, int to)
	{
		super();
		this.from= from;
		this.to= to;
	}

	@Override
	public final void verify(DaliRequest rq) 
	{
		DeviceLog.info("Moved A" + from + " --> A" + to);
	}
}
