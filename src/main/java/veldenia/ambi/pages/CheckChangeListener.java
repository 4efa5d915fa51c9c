/*
 * Forwards a switch's checked change to its page's onClick, but only when the new state differs
 * from the model value it mirrors, so a change that already matches the model does nothing. The
 * mode picks both the page type and the compared field: modes 0 to 2 expect an EventEditPage and
 * compare the event's enabled flag, autoResume flag or isResumeAutomation(), and any other mode
 * expects a CalibrationPage and compares its config's enabled flag.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	public final BaseScreenFragment page;
	public final View view;

	public CheckChangeListener(BaseScreenFragment owner, View view, int mode) {
		this.mode = mode;
		this.page = owner;
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		int mode = this.mode;
		View view = this.view;
		BaseScreenFragment page = this.page;
		// The page is cast per mode, so a page of the wrong type for the mode throws
		// ClassCastException when the switch changes.
		switch (mode) {
			case 0:
			    if (z != ((EventEditPage) page).event.enabled) {
					EventEditPage eventEditPage = (EventEditPage) page;
				    eventEditPage.onClick(view);
				}
				break;
			case 1:
			    if (z != ((EventEditPage) page).event.autoResume) {
					EventEditPage eventEditPage2 = (EventEditPage) page;
				    eventEditPage2.onClick(view);
				}
				break;
			case 2:
			    if (z != ((EventEditPage) page).event.isResumeAutomation()) {
					EventEditPage eventEditPage3 = (EventEditPage) page;
				    eventEditPage3.onClick(view);
				}
				break;
			default:
			    // Any mode other than 0, 1 or 2 lands here.
			    if (((CalibrationPage) page).config.enabled != z) {
					CalibrationPage calibrationPage = (CalibrationPage) page;
				    calibrationPage.onClick(view);
				}
		}
	}
}
