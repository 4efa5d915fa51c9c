package veldenia.ambi.pages;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.model.FixtureControl;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Lets the user type a control's value instead of dragging its slider. The control shows values
 * through formatter, which turns a 0 to 1 fraction into text ("2700 K"); minBound and maxBound are
 * the numbers shown for 0 and 1. The typed number is turned back into a fraction, rounded to one of
 * scale steps, and handed to valueListener.
 */
public final class ValueEntryDialog extends DialogFragment {
    public CharSequence message;
    public float minValue;
    public float currentValue;
    public String suffix;
    public Function<Float, String> formatter;
    public FixtureControl valueType;
    public float scale;
    public Consumer<Float> valueListener;
    public float minBound;
    public float maxBound;

    /** The text the control shows for a fraction; without a formatter, the fraction times scale. */
    public final String formatValue(float fraction) {
        if (this.formatter != null) {
            return this.formatter.apply(fraction);
        }
        return String.valueOf(Math.round(fraction * this.scale));
    }

    /** The fraction for a typed number, within 0 to 1 and on one of the scale steps. */
    public final float toFraction(float number) {
        float fraction;
        if (this.maxBound != this.minBound) {
            fraction = (number - this.minBound) / (this.maxBound - this.minBound);
        } else {
            fraction = this.scale > 0.0f ? number / this.scale : number;
        }
        fraction = Math.max(0.0f, Math.min(1.0f, fraction));
        if (this.scale > 0.0f) {
            fraction = Math.round(fraction * this.scale) / this.scale;
        }
        return fraction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The field starts with the number the control shows now, without its unit.
        String shown = formatValue(this.currentValue).split("[^0-9.]")[0];
        input.setText(shown);
        input.setSelection(shown.length());
        if (this.suffix != null) {
            input.setHint(this.suffix);
        }
        FrameLayout frame = new FrameLayout(requireContext());
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding / 2, padding, 0);
        frame.addView(input);

        return new AlertDialog.Builder(requireContext())
                .setTitle(this.message)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A text that is not a number leaves the value as it is.
                    try {
                        float number = Float.parseFloat(input.getText().toString().trim());
                        if (this.valueListener != null) {
                            this.valueListener.accept(toFraction(number));
                        }
                    } catch (NumberFormatException e) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
