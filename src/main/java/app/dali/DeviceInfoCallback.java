package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.shared.ResultHolder;

public final class DeviceInfoCallback implements RequestVerifier
{
	public final int kind;
	public final ResultHolder info;
	public final DaliRequest request;
	
	public DeviceInfoCallback(ResultHolder info, DaliRequest request, int kind)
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
					byte[] send= rq.requestBuffer.toByteArray2(), back= rq.responseBuffer.toByteArray2();
					// Values come from the sent buffer and stay unchanged when reply byte 2 is 1;
					// kind 0 fills first and second, any other kind third and fourth.
					if (send.length >= 8 && back[2] != 1) 
					{
						info.first= (send[2] <<8) | (send[3] & 0xFF);
						info.second= (send[6] <<8) | (send[7] & 0xFF);
					}
					// This resets the stored request, not rq.
					request.reset();
				}
				return;
			default:
				{
					byte[] send= rq.requestBuffer.toByteArray2(), back= rq.responseBuffer.toByteArray2();
					if (send.length >= 8 && back[2] != 1) 
					{
						info.third= (send[2] <<8) | (send[3] & 0xFF);
						info.fourth= (send[6] <<8) | (send[7] & 0xFF);
					}
					request.reset();
				}
			}
		}
}
