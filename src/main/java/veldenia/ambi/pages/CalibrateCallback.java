package veldenia.ambi.pages;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;

/**
 * A dialog button that hands its choice on to a callback; kind picks the answer (15: the update
 * warning's cancel button, which declines the update).
 */
public final class CalibrateCallback implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public CalibrateCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                ((DoneCallback) target).onDone(false);
        }
    }
}
