package helpers;

import android.view.MotionEvent;
import android.view.View;

import app.devices.items2.ItemSelectionListener;
import model.Network2;
import gesture.DragListenerHolder;

/** Hands the gestures of a network's root row to the page's ItemSelectionListener: taps and double taps as the network's own, long press and drags the group way. */
public final class DeviceNameSource implements DragListenerHolder.Controller {
    public final ItemSelectionListener listener;
    public final Network2 network;

    public DeviceNameSource(ItemSelectionListener listener, Network2 network) {
        this.listener = listener;
        this.network = network;
    }

    @Override
    public boolean onSingleTapConfirmed(View view) {
        listener.onNetworkTap(network);
        return true;
    }

    @Override
    public boolean onDoubleTap(View view) {
        return listener.onNetworkOpened(network);
    }

    @Override
    public void onLongPress(View view) {
        listener.onGroupLongPressed(network);
    }

    @Override
    public boolean onScroll(View view, MotionEvent movement) {
        return listener.handleGroupTouch(view, movement, network);
    }

    /** The root row is never dragged. */
    @Override
    public boolean isDragEnabled() {
        return false;
    }
}
