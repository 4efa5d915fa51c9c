/*
 * Routes reader results into a PageViewModel, and kind chooses the target. For kind 0,
 * TagCredentials from a ValueItem go into the credentials live data, and text from a TextItem goes
 * into pendingLiveData, which is created on first use. For kind 1, a list from a ValueItem goes
 * into getItems(); for any other kind, it goes into items(). Results of other types are dropped.
 */
package nfc.reader;

import app.log.Callback;
import app.log.DisplayUtils;
import app.log.PendingLiveData;
import app.log.TextItem;
import app.log.ValueItem;

import viewmodel.PageViewModel;

import java.util.List;

public final class ResultCallbackAdapter implements Callback {
    public final int kind;
    public final PageViewModel owner;

    public ResultCallbackAdapter(PageViewModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResult(DisplayUtils result) {
        switch (kind) {
            case 0:
                PageViewModel owner = this.owner;

                if (result instanceof ValueItem) {
                    // Assumes the value of a kind-0 ValueItem is a TagCredentials; any other value
                    // throws ClassCastException.
                    TagCredentials valueItem = (TagCredentials) ((ValueItem) result).value;
                    owner.getCredentials().setValue(valueItem);
                    return;
                }
                else
                {
                    if (result instanceof TextItem) {
                        // Created on the first text result; later results reuse the same object.
                        if (owner.pendingLiveData == null) {
                            owner.pendingLiveData = new PendingLiveData();
                        }

                        PendingLiveData liveData = (PendingLiveData) owner.pendingLiveData;
                        String text = ((TextItem) result).text;
                        liveData.setValue(text);
                    }

                    return;
                }
            case 1:
                PageViewModel owner2 = this.owner;
                if (result instanceof ValueItem) {
                    ValueItem valueItem = (ValueItem) result;
                    List value = (List) valueItem.value;

                    owner2.getItems().setValue(value);
                }
                return;
            default:
                PageViewModel owner3 = this.owner;

                if (result instanceof ValueItem) {
                    ValueItem itemVal = (ValueItem) result;
                    List data = (List) itemVal.value;
                    owner3.items().setValue(data);
                }
        }
    }
}
