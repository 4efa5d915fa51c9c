/*
 * Displays one transmit-power mode as a list item. Mode 1 gets its name from a string resource and
 * has no title. Every other mode uses the `ControlTypes.ordinal` of the mode as an index into the
 * distance and dBm label tables.
 */
package veldenia.ambi.pages;

import android.graphics.Bitmap;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import types.ControlTypes;
import app.model.Displayable;
import app.model.TxPowerTable;

public final class TxItem implements Displayable {
    public final CalibrationPage host;
    public final int mode;

    public TxItem(CalibrationPage calibrationPage, int i) {
        this.host = calibrationPage;
        this.mode = i;
    }

    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final String getNote() {
        return null;
    }

    @Override
    public final String name() {
        int mode = this.mode;
        if (mode == 1) {
            return UiUtils.getString((Casa) this.host.requireActivity(), 2131820718);
        }
        // The ordinal must lie inside the table, or an `ArrayIndexOutOfBoundsException` is thrown.
        return TxPowerTable.distances[ControlTypes.ordinal(mode)];
    }

    @Override
    public final String getTitle() {
        int mode = this.mode;
        if (mode != 1) {
            return TxPowerTable.dbmLabels[ControlTypes.ordinal(mode)];
        }
        return null;
    }

    @Override
    public final Bitmap getIcon() {
        return null;
    }
}
