/*
 * Applies a result to a GenericItemBinding. Kind 0 replaces the item list with a ValueItem's list.
 * Other kinds select the RequestPair from a ValueItem when some listed item passes ItemFilter kind
 * 1, and clear the selection in every other case.
 */
package app.queue;

import app.ui.handlers.ItemFilter;

import app.messaging.GenericItemBinding;

import app.log.Callback;
import app.log.ValueItem;
import app.log.DisplayUtils;

import java.util.List;

public final class MessageDispatcher implements Callback {
    public final GenericItemBinding binding;
    public final int kind;

    public MessageDispatcher(GenericItemBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override // app.log.Callback
    public final void onResult(DisplayUtils result) {
        switch (this.kind) {
            case 0:
                GenericItemBinding binding = this.binding;
                binding.getClass();
                if (result instanceof ValueItem) {
                    // Results other than ValueItem leave the list unchanged.
                    binding.getItems().setValue((List) ((ValueItem) result).value);
                }
                return;
            default:
                GenericItemBinding owner = this.binding;
                owner.getClass();
                if (result instanceof ValueItem) {
                    RequestPair pair = (RequestPair) ((ValueItem) result).value;
                    // The current items value is cast to List; a null value throws
                    // NullPointerException.
                    if (((List) owner.getItems().getValue()).stream().anyMatch(new ItemFilter(1, pair))) {
                        owner.getSelected().setValue(pair);
                    } else {
                        owner.getSelected().setValue(null);
                    }
                } else {
                    owner.getSelected().setValue(null);
                }
                return;
        }
    }
}
