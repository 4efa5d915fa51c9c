/*
 * Shows a rename dialog built from the name, control, unit and items fields, which are set before
 * the dialog is created. The name field is prefilled with the cursor placed at the end; a second
 * key field appears only when isKeyEntry accepts the control's data type, prefilled from unit when
 * one is present. With more than one item, a message containing the count is shown, and the
 * positive button's listener receives both edit fields.
 */
package veldenia.ambi.pages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import swipe.TaggedWrapper;
import app.ui.dialog.ShapedDialogBuilder;
import app.model.FixtureControl;
import app.model.Unit;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class RenameDialogFragment extends DialogFragment {
    public CharSequence name;
    public FixtureControl control;
    public Unit unit;
    public List items;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(2131492943, null);
        TextInputEditText nameEdit = (TextInputEditText) view.findViewById(2131297458);
        nameEdit.setText(this.name);
        // Places the cursor after the existing text, or at 0 when there is none.
        nameEdit.setSelection((nameEdit.getText() == null ? 0 : nameEdit.getText().length()));
        TextInputLayout keyLayout = (TextInputLayout) view.findViewById(2131296442);
        TextInputEditText keyEdit = (TextInputEditText) view.findViewById(2131296441);
        if (this.isKeyEntry()) {
            // Without a unit the key field starts empty.
            String key = this.unit != null ? this.unit.labelFor(this.control, 256, new TaggedWrapper(26, this.control)) : "";
            keyEdit.setText(key);
            keyEdit.setSelection((keyEdit.getText() == null ? 0 : keyEdit.getText().length()));
            keyLayout.setVisibility(View.VISIBLE);
        }

        // No message for zero or one item, so a single rename gets a plain dialog.
        String message = this.items == null || this.items.size() <= 1 ? null : UiUtils.formatString(((Casa) this.requireActivity()), 2131820812, Integer.valueOf(this.items.size()));
        // The listener gets the key field even when it stays hidden; the negative button has no
        // listener.
        ShapedDialogBuilder builder = UiUtils.buildDialog(((Casa) this.requireActivity()), 2131820811, null, -1, message, 2131820677, new DialogClickListener4(this, nameEdit, keyEdit, 1), 2131820638, null);
        builder.setView(view);
        return builder.create();
    }

    public final boolean isKeyEntry() {
        // control must be set before the dialog is created; exactly two data type codes enable the
        // key field.
        boolean res = this.control.getDataType() == 19 || this.control.getDataType() == 18;

        return res;
    }
}
