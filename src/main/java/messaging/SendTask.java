package messaging;

import android.os.Handler;

import java.util.List;
import java.util.stream.Collectors;

import app.actions.DeferredCall;
import app.log.Callback;
import app.log.TextItem;
import app.log.ValueItem;
import app.model.Unit;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.DomainMapper;

/**
 * Builds the rows of the nearby units list on the state's executor: the connected units sorted by
 * the given order (the list's revision), each made into a row for the unit that the page shows.
 * The result reaches the callback on the state's main-thread handler, as one item.
 */
public final class SendTask implements Runnable {
    public final ConnectionState state;
    public final int order;
    public final Unit unit;
    public final Callback callback;
    public final int kind;

    public SendTask(ConnectionState state, int order, Unit unit, Callback callback, int kind) {
        this.state = state;
        this.order = order;
        this.unit = unit;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Handler handler = (Handler) state.fragment;
        List devices;
        try {
            devices = state.getSortedDevices(order);
        } catch (RuntimeException e) {
            // No Bluetooth connector: the callback gets the reason instead of a list.
            handler.post(new DeferredCall(callback, new TextItem(e.getMessage()), kind));
            return;
        }
        List items = (List) devices.stream().map(new DomainMapper(state, 0, unit)).collect(Collectors.toList());
        handler.post(new DeferredCall(callback, new ValueItem(items), kind));
    }
}
