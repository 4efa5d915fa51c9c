/*
 * Links a Unit target and a rectangle to an owning Photo. unsubscribe removes the subscription
 * from the photo's controls under that list's lock and then notifies the photo's network with code
 * 17. setBounds stores new bounds and notifies the host network with code 16 unless the rectangle
 * is unchanged.
 */
package app.model;

import model.Network2;

import android.graphics.RectF;

public final class Subscription {
    public final Network2 host;
    public Photo owner;
    public RectF bounds;
    public Unit target;

    public Subscription(Network2 network2) {
        this.host = network2;
    }

    public final void unsubscribe() {
        Photo photo = this.owner;
        if (photo != null) {
            synchronized (photo.controls) {
                // Not present means nothing is removed and no one is notified, so repeated calls
                // are silent.
                if (!photo.controls.contains(this)) {
                    return;
                }
                photo.controls.remove(this);
            }
            photo.network.dispatchToListeners(17, this);
            photo.network.notifyChanged();
        }
    }

    public final void setBounds(RectF rectF) {
        RectF rectF2;
        // Skipped for the same reference or for two non-null rectangles that each contain the
        // other; a change from or to null always notifies.
        if (rectF != this.bounds && (rectF == null || (rectF2 = this.bounds) == null || !rectF.contains(rectF2) || !this.bounds.contains(rectF))) {
            this.bounds = rectF;
            this.host.dispatchToListeners(16, this);
            this.host.notifyChanged();
        }
    }
}
