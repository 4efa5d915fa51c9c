/*
 * Dialog click handler that asks the network to apply changes whichever button was pressed,
 * passing on the stored callback and force flag.
 */
package app.model;

import model.Network2;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final Network2 owner;
	public final DoneCallback done;
	public final boolean force;

	public ConfirmClickListener(Network2 host, DoneCallback target, boolean flag)
	{
		this.owner = host; this.done = target; this.force = flag;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.applyChanges(this.done, this.force);
	}
}
