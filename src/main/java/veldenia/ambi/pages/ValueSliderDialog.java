/*
 * Edits one float value in a dialog with a text field and two stepping buttons. Callers set the
 * public fields before the dialog is shown. onCreateDialog inflates the layout, checks that all
 * four child views exist and keeps them in a FormState. It then wires the text field through
 * EditTextBinder modes 0 and 1, gives both buttons long-press listeners, and builds the dialog
 * with DialogActionListener mode 13 handling its buttons. setCurrentValue stores a value and
 * notifies valueListener. formatValue and valueToStep convert values for display and stepping.
 */
package veldenia.ambi.pages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import app.messaging.FormState;
import app.model.FixtureControl;
import app.task.RepeatTask;
import app.touch.LongPressTouchListener;
import app.ui.dialog.ShapedDialogBuilder;
import app.check.ViewFinder;
import swipe.TaggedWrapper;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class ValueSliderDialog extends DialogFragment
{
    public Function formatter;
    public FixtureControl valueType;
    public CharSequence message;
    public float minBound;
    public float maxBound;
    public float minValue;
    public float scale;
    public float currentValue;
    public String suffix;
    public Consumer valueListener;
    public FormState dialogViews;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getLayoutInflater();
        // It is inflated with no parent, so the layout's root becomes the dialog's view as it is.
        View view = inflater.inflate(2131493111, null, false);
        // id always holds the view being looked up, so the exception at the end names the first
        // one that is missing.
        int id = 2131296559;
        Button upButton = (Button) ViewFinder.findChildViewById(view, 2131296559);
        if (upButton != null)
        {
            id = 2131296560;
            Button downButton = (Button) ViewFinder.findChildViewById(view, 2131296560);
            if (downButton != null)
            {
                id = 2131296656;
                TextInputLayout input = (TextInputLayout) ViewFinder.findChildViewById(view, 2131296656);
                if (input != null)
                {
                    id = 2131297356;
                    TextView range = (TextView) ViewFinder.findChildViewById(view, 2131297356);
                    if (range != null)
                    {
                        // The cast requires the layout's root to be a ConstraintLayout.
                        ConstraintLayout root = (ConstraintLayout) view;
                        FormState formState = new FormState();
                        formState.first = root;
                        formState.second = upButton;
                        formState.third = downButton;
                        formState.fourth = input;
                        this.dialogViews = formState;
                        // The label shows the formatted ends 0 and 1. For the percent type this
                        // reads "0.0 % ... 100.0 %".
                        range.setText(formatValue(0.0F) + " ... " + formatValue(1.0F));
                        ((TextInputLayout) this.dialogViews.fourth).setSuffixText(suffix);
                        Optional.ofNullable(((TextInputLayout) this.dialogViews.fourth).getEditText()).ifPresent(new EditTextBinder(this, 0));
                        Optional.ofNullable(((TextInputLayout) this.dialogViews.fourth).getEditText()).ifPresent(new EditTextBinder(this, 1));
                        ((Button) this.dialogViews.third).setOnTouchListener(new LongPressTouchListener(new RepeatTask(19, this)));
                        ((Button) this.dialogViews.second).setOnTouchListener(new LongPressTouchListener(new TaggedWrapper(19, this)));
                        // This runs inside onCreateDialog, before the builder below creates the
                        // dialog.
                        this.setCancelable(false);
                        // The dialog is made non-cancelable only if it already exists at this point.
                        Dialog dialog = this.getDialog();
                        if (dialog != null)
                            dialog.setCancelable(false);
                        ShapedDialogBuilder builder = UiUtils.createDialog((Casa) requireActivity(), -1, this.message, -1, null, 2131820677, null, 2131820638, new DialogActionListener(13, this));
                        builder.setView((ConstraintLayout) this.dialogViews.first);
                        return builder.create();
                    }
                }
            }
        }
        // Reached when any of the four views is missing. The message resolves the resource name of
        // the id set last.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }


    public final void setCurrentValue(float value)
    {
        // The value is stored before the listener runs, so the listener sees the dialog already
        // updated. With no listener, nothing is notified.
        currentValue = value;
        Consumer listener = valueListener;
        if (listener != null)
            listener.accept(value);
    }


    public final String formatValue(float value)
    {
        // Data type 20 is shown as a percent with one decimal, so 0.456 formats as "45.6 %". Every
        // other type goes through formatter, which must then be set.
        if (valueType.getDataType() == 20)
        {
            Object[] params = { value * 100.f };
            return String.format(Locale.US, "%.1f %%", params);
        }
        return (String) formatter.apply(value);
    }


    public final int valueToStep(float value)
    {
        if (valueType.getDataType() == 3)
        {
            // For data type 3, the scaled value is divided by one fiftieth of the bound range.
            // Example: bounds 0 and 100 with scale 1 give a step of 2, so 37 maps to round(18.5),
            // which is 19. Other types just round the value.
            float step = (maxBound - minBound) / 50.f;
            return Math.round(value * scale / step);
        }
        return Math.round(value);
    }
}
