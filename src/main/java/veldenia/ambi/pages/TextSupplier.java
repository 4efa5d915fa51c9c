/*
 * Supplies the current text of one of a FloatBuilder's two input fields each time get() is called.
 */
package veldenia.ambi.pages;

import app.actions.FloatBuilder;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.function.Supplier;

public final class TextSupplier implements Supplier {

    public final int index;
    public final FloatBuilder source;

    public TextSupplier(FloatBuilder source, int index) {
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object get() {
        // Index 1 reads secondInput; 0 and any other index read firstInput.
        switch (index) {
            case 0:
                return UiUtils.getText((TextInputEditText) source.firstInput);
            case 1:
                return UiUtils.getText((TextInputEditText) source.secondInput);
            default:
                return UiUtils.getText((TextInputEditText) source.firstInput);
        }
    }
}
