/*
 * Reacts to the buttons of the DALI scan dialogs on a DaliScanPage. Kind 0 starts a scan on the
 * page unit's DALI bus; the scanner is reused if there is one, otherwise created. Any other kind
 * only drops the page's reference to the dialog.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import app.dali.DaliBus;
import app.dali.DaliScanner;
import app.model.Unit;

public final class DialogClickListener5 implements DialogInterface.OnClickListener
{
	public final int kind;
	public final DaliScanPage dialog;

	public DialogClickListener5(DaliScanPage dialog, int kind)
	{
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		DaliScanPage page;
		DaliScanner scanner;
		switch (this.kind)
		{
			case 0:
				page = this.dialog;
				// The page is marked as scanning before the unit and bus are checked, so it stays
				// marked even when no scan can start.
				page.setScanning(true);
				Unit unit = page.unit;
				if (unit != null)
				{
					DaliBus bus = unit.getDaliBus();
					if (bus != null)
					{
						page.scanning2 = true;
						scanner = page.scanProcess;
						// A scanner left from an earlier scan has its I/O aborted and is then set
						// up again, instead of being replaced.
						if (scanner == null)
						{
							page.scanProcess = new DaliScanner(bus);
						} else
						{
							scanner.abortIo();
						}

						// Serial addressing is reset before the scanner is set up, so no state
						// from an earlier run is kept.
						page.resetSerialAddressing(false);
						scanner = page.scanProcess;
						scanner.listener = page;
						scanner.paused = false;
						scanner.minAddress = 64;
						scanner.maxAddress = 63;
						scanner.offset = 0;
						// attachBus comes last, after the listener, pause flag, address range and
						// offset have all been set on the scanner.
						scanner.attachBus(bus);
					}
				}
				break;
			default:
				page = this.dialog;
				// Clearing the reference tells the page that no scan dialog is open.
				page.scanDialog = null;
				break;
		}
	}
}
