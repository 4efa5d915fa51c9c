/*
 * Runnable that performs one deferred update, chosen by mode. Mode 0 places an RGB picker handle
 * at a point and tints its ring with the given colour. Mode 1 may report a state value to a
 * gateway. Each constructor fixes the mode and fills only the fields its own branch reads.
 */
package app.touch;


import model.Network2;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import veldenia.ambi.core.view.RGBPickerView;

import app.bluetooth.gatt.BaseGateway;

public final class PickerUpdateTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean action;
    public final Object argument;
    public final int value;

    /**
     * Mode 1: the flag says whether the network is searched for a unit that has this value as its
     * id.
     */
    public PickerUpdateTask(BaseGateway baseGateway, boolean z, Network2 network2, int i) {
        this.mode = 1;
        this.target = baseGateway;
        this.action = z;
        this.argument = network2;
        this.value = i;
    }

    /**
     * Mode 0 always treats the point as fractions of the holder's size: 0.5 on a 300 px wide
     * holder lands at 150.
     */
    public PickerUpdateTask(RGBPickerView rGBPickerView, PointF pointF, int i) {
        this.mode = 0;
        this.target = rGBPickerView;
        this.argument = pointF;
        this.action = true;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object argument = this.argument;
        int i2 = this.value;
        boolean z = this.action;
        Object obj = this.target;
        switch (this.mode) {
            case 0: {
                DraggableHandleView pickerView = (RGBPickerView) obj;
                FrameLayout holder = (FrameLayout) pickerView.handleHolder.rootView;
                PointF pointF = (PointF) argument;
                DraggableHandleView.clampToView(holder, pointF, z);
                pickerView.handleView.setX(pointF.x);
                pickerView.handleView.setY(pointF.y);
                ((GradientDrawable) pickerView.handleView.getBackground()).setColor(i2);
                return;
            }
            default: {
                BaseGateway baseGateway = (BaseGateway) obj;
                // onState runs when the flag is false or no unit has that id; a unit that is found
                // suppresses the call.
                if ((z ? ((Network2) argument).findUnitById(i2) : null) == null) {
                    baseGateway.onState(i2);
                }
                return;
            }
        }
    }
}
