/*
 * Writes a chosen value into the ControlActionEditPage's action for one parameter and then updates
 * the done button. An option choice stores the option's data in every mode. A duration is stored
 * as given in mode 0, while any other mode first rounds long durations down and may schedule a
 * firmware warning.
 */
package veldenia.ambi.pages;

import app.model.ActionParameter;
import app.model.ParameterOption;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class ValueSetterCallback implements SceneCreateCallback, OptionSelectionListener {
	public final int mode;
	public final ControlActionEditPage page;
	public final ActionParameter parameter;

	public ValueSetterCallback(ControlActionEditPage page, ActionParameter parameter, int mode) {
		this.mode = mode;
		this.page = page;
		this.parameter = parameter;
	}

	@Override
	public void onOptionSelected(ParameterOption parameterOption) {
		// All three branches do the same thing.
		switch (this.mode) {
			case 2:
			    this.page.action.setProperty(this.parameter, parameterOption.data);
			    this.page.updateDoneButton();
			    break;
			case 3:
			    this.page.action.setProperty(this.parameter, parameterOption.data);
			    this.page.updateDoneButton();
			    break;
			default:
			    this.page.action.setProperty(this.parameter, parameterOption.data);
			    this.page.updateDoneButton();
			    break;
		}
	}

	@Override
	public void onSceneCreated(int duration, Casa casa) {
		switch (this.mode) {
			case 0:
			    this.page.action.setProperty(this.parameter, duration);
			    this.page.updateDoneButton();
			    break;
			default:
			    ControlActionEditPage controlActionEditPage = this.page;
			    // Durations above 3659 are rounded down to whole minutes
			    if (duration > 3659) {
					// Example: 3725 becomes 62 * 60 = 3720, while 3659 is stored unchanged.
					duration = (duration / 60) * 60;
				}
			    controlActionEditPage.action.setProperty(this.parameter, duration);
			    controlActionEditPage.updateDoneButton();
			    // For networks whose keyId is below 10323, a duration over 32400 seconds, which is
			    // 9 hours, schedules the mode 0 message dialog after 1000 ms. The stored value is
			    // kept.
			    if (controlActionEditPage.network.context.keyId < 10323 && duration > 32400) {
					// The dialog uses the activity passed into this callback, not the page's
					// activity.
					UiUtils.runDelayed(1000, (Casa) controlActionEditPage.requireActivity(), new DialogRunnable(0, casa));
				}
			    break;
		}
	}
}
