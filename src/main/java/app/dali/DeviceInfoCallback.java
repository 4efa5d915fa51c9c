package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import info.DeviceInfoData;

public final class DeviceInfoCallback implements RequestVerifier
{
	public final int kind;
	public final DeviceInfoData info;
	public final DaliRequest request;
	
	public DeviceInfoCallback(DeviceInfoData info, DaliRequest request, int kind)
	{
		super();
		this.kind= kind;
		this.info= info;
		this.request= request;
	}

	@Override
	public final void verify(DaliRequest rq) 
	{
		switch (kind)
		{
			case 0:
				{
					byte[] send= rq.requestBuffer.getBytes(), back= rq.responseBuffer.getBytes();
					// Values come from the sent buffer and stay unchanged when reply byte 2 is 1;
					// kind 0 fills A and B, any other kind fills C and D.
					if (send.length >= 8 && back[2] != 1) 
					{
						info.valueA= (send[2] <<8) | send[3];
						info.valueB= (send[6] <<8) | send[7];
					}
					// This resets the stored request, not rq.
					request.reset();
				}
				return;
			default:
				{
					byte[] send= rq.requestBuffer.getBytes(), back= rq.responseBuffer.getBytes();
					if (send.length >= 8 && back[2] != 1) 
					{
						info.valueC= (send[2] <<8) | send[3];
						info.valueD= (send[6] <<8) | send[7];
					}
					request.reset();
				}
			}
		}
}
