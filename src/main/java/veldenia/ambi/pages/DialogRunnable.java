/*
 * Shows one of two dialogs on the given activity: mode 0 a message dialog with fixed text, and any
 * other mode a dialog built from string resources under the tag "InvalidDeviceForEvo".
 * ValueSetterCallback posts mode 0 after a delay.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class DialogRunnable implements Runnable {
	public final int mode;
	public final Casa casa;

	public DialogRunnable(int mode, Casa casa) {
		this.mode = mode;
		this.casa = casa;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0:
			    UiUtils.showMessageDialog(this.casa, "Important", null, "Luxora FW update is required!\n\nLinger time over 9 hours is supported by Luxora FW v41.", -1, null, -1, null);
			    break;

			default:
			    UiUtils.showResourceDialog(this.casa, "InvalidDeviceForEvo", 2131820681, 2131821643, 2131820677, null, -1, null);
		}
	}
}
