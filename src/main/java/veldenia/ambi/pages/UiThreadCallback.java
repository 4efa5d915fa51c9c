/*
 * Passes a boolean change on to the handler's ConnectionController by posting DeferredUiTask kind
 * 2 with the value to that activity's UI thread.
 */
package veldenia.ambi.pages;

import app.model.BoolListener;

public final class UiThreadCallback implements BoolListener {
    public final DialogClickHandler handler;

    public UiThreadCallback(DialogClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onChanged(boolean value) {
        ((ConnectionController) this.handler.target).getActivity().runOnUiThread(new DeferredUiTask(this, value, 2));
    }
}
