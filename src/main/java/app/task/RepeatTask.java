package app.task;

import app.touch.PressController;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Optional;

import veldenia.ambi.pages.EditTextBinder;
import veldenia.ambi.pages.ValueSliderDialog;
import veldenia.ambi.util.UiUtils;

/**
 * The press controller of a value dialog's step button that counts up while held (kind 19: the
 * ValueSliderDialog; its other button counts down through TaggedWrapper 19).
 */
public final class RepeatTask implements PressController {
    public final int kind;
    public final Object target;

    public RepeatTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The listener hears the value once the press ends. */
    @Override
    public final void onRelease() {
        ValueSliderDialog dialog = (ValueSliderDialog) target;
        dialog.setCurrentValue(dialog.currentValue);
    }

    /** Each repeat steps 1.4 times further than the last, up to a twelfth of the scale. */
    @Override
    public final float adjustValue(float value) {
        return Math.min(value * 1.4F, ((ValueSliderDialog) target).scale / 12.0F);
    }

    /** Adds value's steps to the current value and shows it in the text field. */
    @Override
    public final void setValue(float value) {
        ValueSliderDialog dialog = (ValueSliderDialog) target;
        int steps = dialog.valueToStep(value);
        dialog.currentValue = UiUtils.normalize((Math.round(dialog.currentValue * dialog.scale) + steps) / dialog.scale);
        Optional.ofNullable(((TextInputLayout) dialog.dialogViews.fourth).getEditText())
                .ifPresent(new EditTextBinder(dialog, 2));
    }
}
