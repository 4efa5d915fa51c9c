/*
 * Dialog click handler that picks a network account action by kind and runs it with the stored
 * string.
 */
package app.model;

import model.Network2;

import android.content.DialogInterface;

import veldenia.ambi.util.UiUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final String value;
	public final Network2 owner;

	public DialogClickListener(int kind, String code, Network2 host)
	{
		this.kind = kind; owner = host; value = code;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Kind 0 asks for email and password, and every other kind resets the password. Each
		// branch clears UiUtils.dialogShown before it calls the network.
		switch (kind)
		{
			case 0:
				Network2 network2 = this.owner;
				UiUtils.dialogShown = false;
				network2.askForEmailAndPassword(value);
				break;
			case 1:
				network2 = this.owner;
				UiUtils.dialogShown = false;
				network2.resetPasswordWithEmail(value);
				break;
			default:
				network2 = this.owner;
				UiUtils.dialogShown = false;
				network2.resetPasswordWithEmail(value);
		}
	}
}
